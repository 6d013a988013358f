package vn.os.karaoke.remote.model;

/**
 * Download state of one song on the box. State 1 means the song is on the box's disk.
 */
public class SongState {
	private int id;
	private int state;

	public SongState(int id, int state) {
		this.id = id;
		this.state = state;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
