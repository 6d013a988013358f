package vn.os.karaoke.remote.model;

/**
 * Element of AHModel.list. It has the same JSON fields as BoxYoutubeVideo; getVideo_id follows
 * AHModel's naming.
 */
public class AHVideo extends BoxYoutubeVideo {

	public String getVideo_id() {
		return getVideoId();
	}
}
