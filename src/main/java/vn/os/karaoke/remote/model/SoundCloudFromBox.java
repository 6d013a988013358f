/*
 * Wraps a list of SoundCloud items under the name collection, with a plain getter and setter.
 */
package vn.os.karaoke.remote.model;

import java.util.ArrayList;

public class SoundCloudFromBox {
	private ArrayList<SoundCloud> collection;

	public ArrayList<SoundCloud> getCollection() {
		return collection;
	}

	public void setCollection(ArrayList<SoundCloud> collection) {
		this.collection = collection;
	}
}
