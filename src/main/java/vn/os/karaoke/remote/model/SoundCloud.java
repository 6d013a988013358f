package vn.os.karaoke.remote.model;

/**
 * One SoundCloud track ({"id", "title", "user": {"username"}}). index is the app's own position
 * in its list and is not read from or written to JSON.
 */
public class SoundCloud {
	private long id;
	private String title;
	private User user;
	private transient int index;

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public User getUser() {
		return user;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public static class User {
		private String username;

		public String getUsername() {
			return username;
		}
	}
}
