/*
 * Wraps a list of MixCloudSong entries under the field name data.
 */
package vn.os.karaoke.remote.model;

import java.util.ArrayList;

public class MixCloud {
	private ArrayList<MixCloudSong> data;

	public ArrayList<MixCloudSong> getData() {
		return data;
	}

	public void setData(ArrayList<MixCloudSong> data) {
		this.data = data;
	}

}
