package vn.os.karaoke.remote.manager;

/**
 * manage request id between socket client and server, ensuring request id is unique
 *
 */
public class RequestIdManager {

	static RequestIdManager instance = null;
	int requestId = 0;

	public synchronized static RequestIdManager getInstance() {
		if (instance == null) {
			instance = new RequestIdManager();
		}
		return instance;
	}

	/**
	 * get new request id when sending command to server
	 * @return new request id
	 */
	public synchronized int getNewRequestId() {
		// Ids run from 1 to Integer.MAX_VALUE and then wrap back to 1, so 0 is never returned.
		if (requestId < Integer.MAX_VALUE) {
			requestId++;
		} else {
			requestId = 1;
		}
		return requestId;

	}

}
