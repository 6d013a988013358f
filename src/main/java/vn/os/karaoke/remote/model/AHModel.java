/*
 * Holds one page of a video listing: the AHVideo list, a list_length and timestamp stored apart
 * from it, and next_url. Each field is read and written only through its plain getter and setter.
 */
package vn.os.karaoke.remote.model;

import java.util.ArrayList;

public class AHModel {
	private ArrayList<AHVideo> list;
	private int list_length;
	private long timestamp;
	private String next_url;

	public AHModel() {
		
	}
	
	public ArrayList<AHVideo> getList() {
		return list;
	}

	public void setList(ArrayList<AHVideo> list) {
		this.list = list;
	}

	public int getList_length() {
		return list_length;
	}

	public void setList_length(int list_length) {
		this.list_length = list_length;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getNext_url() {
		return next_url;
	}

	public void setNext_url(String next_url) {
		this.next_url = next_url;
	}
}
