package vn.os.karaoke.remote.model;

import java.util.ArrayList;

/**
 * A page of the box's YouTube search ({"list": [...], "next_url"}). list stays null when the
 * reply has none.
 */
public class BoxYoutubeData {
	private ArrayList<BoxYoutubeVideo> list;
	private String nextUrl;

	public ArrayList<BoxYoutubeVideo> getList() {
		return list;
	}

	public String getNextUrl() {
		return nextUrl;
	}
}
