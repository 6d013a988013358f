/*
 * Holds one singer record as plain fields: id, name and alias, gender, song count, hot-hit value,
 * qIndex, picture flag, location and ordering. It extends BaseModel and is Serializable; with no
 * serialVersionUID declared, Java derives the stream identifier from the class shape, so adding or
 * removing fields changes it.
 */
package vn.os.karaoke.remote.model;

import java.io.Serializable;

public class Singer  extends BaseModel implements Serializable{
	int id;
	String name;
	String nameAlias;
	int gender;
	int songCount;
	int hotHit;
	String qIndex;
	int hasPic;
	int locationId;
	int ordering;

	/**
	 * Leaves every int at 0 and every String at null, for callers that fill the record through
	 * setters.
	 */
	public Singer() {
	}

	/**
	 * Arguments map one to one onto the fields in declaration order; no value is checked or
	 * normalized.
	 */
	public Singer(int id, String name, String nameAlias, int gender,
			int songCount, int hotHit, String qIndex, int hasPic,
			int locationId, int ordering) {
		this.id = id;
		this.name = name;
		this.nameAlias = nameAlias;
		this.gender = gender;
		this.songCount = songCount;
		this.hotHit = hotHit;
		this.qIndex = qIndex;
		this.hasPic = hasPic;
		this.locationId = locationId;
		this.ordering = ordering;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNameAlias() {
		return nameAlias;
	}

	public void setNameAlias(String nameAlias) {
		this.nameAlias = nameAlias;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getSongCount() {
		return songCount;
	}

	public void setSongCount(int songCount) {
		this.songCount = songCount;
	}

	public int getHotHit() {
		return hotHit;
	}

	public void setHotHit(int hotHit) {
		this.hotHit = hotHit;
	}

	public String getqIndex() {
		return qIndex;
	}

	public void setqIndex(String qIndex) {
		this.qIndex = qIndex;
	}

	public int getHasPic() {
		return hasPic;
	}

	public void setHasPic(int hasPic) {
		this.hasPic = hasPic;
	}

	public int getLocationId() {
		return locationId;
	}

	public void setLocationId(int locationId) {
		this.locationId = locationId;
	}

	public int getOrdering() {
		return ordering;
	}

	public void setOrdering(int ordering) {
		this.ordering = ordering;
	}
}
