package vn.os.karaoke.remote.model;

/**
 * One YouTube video of a search ({"video_id", "title", "thumb"}). The thumb is never null, since
 * the list shows it only when it is not empty.
 */
public class BoxYoutubeVideo {
	private String videoId;
	private String title;
	private String thumb = "";

	public BoxYoutubeVideo() {
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumb() {
		return thumb == null ? "" : thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
}
