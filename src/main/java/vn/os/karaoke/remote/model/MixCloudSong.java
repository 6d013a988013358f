package vn.os.karaoke.remote.model;

/**
 * One cloudcast of a MixCloud search ({"name", "url", "user": {"name"}}).
 */
public class MixCloudSong {
	private String name;
	private String url;
	private User user;

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public User getUser() {
		return user;
	}

	public static class User {
		private String name;

		public String getName() {
			return name;
		}
	}
}
