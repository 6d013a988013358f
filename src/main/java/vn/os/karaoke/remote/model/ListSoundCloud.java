/*
 * Wraps a list of SoundCloud tracks, set through the constructor or setter and returned as the
 * same list reference.
 */
package vn.os.karaoke.remote.model;

import java.util.ArrayList;

public class ListSoundCloud {
	private ArrayList<SoundCloud> tracks;

	public ListSoundCloud(ArrayList<SoundCloud> tracks) {
		this.tracks = tracks;
	}

	public ArrayList<SoundCloud> getTracks() {
		return tracks;
	}

	public void setTracks(ArrayList<SoundCloud> tracks) {
		this.tracks = tracks;
	}
}
