/*
 * Callbacks through which DownloadDB reports progress, completion, failure and a missing server
 * IP.
 */
package vn.os.karaoke.remote.updatedb;

public interface IDownloadDBListener {
	void OnUpdateProgress(int progress);
	void onDownloaded();
	void onDownloadError();
	void onNoIp();
}
