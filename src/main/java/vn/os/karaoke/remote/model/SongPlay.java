package vn.os.karaoke.remote.model;

/**
 * One entry of the box's play queue. The box sends it as [type, id, name, link, id2, singerName]:
 * type 1 is a song-book song, 2 YouTube or SoundCloud (id2 is the video or track id), 3 a USB song
 * and 8 MixCloud (id2 is the url).
 */
public class SongPlay extends Song {

	public SongPlay(int id, int type, String name, String link, String id2, String singerName) {
		this.id = id;
		this.type = type;
		this.name = name;
		this.link = link;
		this.id2 = id2;
		this.singerName = singerName;
	}

	/**
	 * Legacy queue entry with only the id and type; id2 is empty.
	 */
	public SongPlay(int id, int type) {
		this(id, type, null, null, "", null);
	}
}
