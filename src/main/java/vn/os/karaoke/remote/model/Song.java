/*
 * Holds one song record as plain fields: names and aliases, up to three singer ids with names and
 * aliases, category, lyric, language, gender, length, qIndex, date, and flags such as local,
 * converted and type. Two Song objects count as the same song when their ids match, and hashCode
 * follows that rule, so collections of songs deduplicate by id alone. type starts at IS_LOCAL, and
 * neither constructor changes it.
 */
package vn.os.karaoke.remote.model;

import java.io.Serializable;

public class Song extends BaseModel implements Serializable {
	/**
	 * Fixed stream identifier, so serialized songs stay readable after field changes that Java
	 * serialization treats as compatible.
	 */
	private static final long serialVersionUID = -8146867991997314531L;

	public static final int IS_LOCAL = 1;

	int id;
	String name;
	String nameAlias;
	int catId;
	int lyricId;
	int singerId;
	int singerId2;
	int singerId3;
	String singerName;
	String singerAlias;
	String singerName2;
	String singerAlias2;
	String singerName3;
	String singerAlias3;
	int gender;
	int languageId;
	String mtvOrVcd;
	int lengthes;
	String qIndex;
	int stroke;
	/**
	 * volume is filled only by the long constructor.
	 */
	int volume;
	String date;
	int local;
	int ordering;
	/**
	 * Every new Song starts with type 1 whichever constructor runs; only setType changes it.
	 */
	int type = IS_LOCAL;
	String link;
	String id2;
	int converted;

	public Song() {
	}

	/**
	 * Sets only id, name and singer name; other ints stay 0, Strings stay null, and type stays 1.
	 */
	public Song(int id, String name, String singerName) {
		this.id = id;
		this.name = name;
		this.singerName = singerName;
	}

	/**
	 * Parameters follow field order except that converted comes just before ordering. link, id2
	 * and type are not taken here and keep their defaults.
	 */
	public Song(int id, String name, String nameAlias, int catId, int lyricId,
			int singerId, int singerId2, int singerId3, String singerName,
			String singerAlias, String singerName2, String singerAlias2,
			String singerName3, String singerAlias3, int gender,
			int languageId, String mtvOrVcd, int lengthes, String qIndex,
			int stroke, int volume, String date, int local, int converted,
			int ordering) {
		this.id = id;
		this.name = name;
		this.nameAlias = nameAlias;
		this.catId = catId;
		this.lyricId = lyricId;
		this.singerId = singerId;
		this.singerId2 = singerId2;
		this.singerId3 = singerId3;
		this.singerName = singerName;
		this.singerAlias = singerAlias;
		this.singerName2 = singerName2;
		this.singerAlias2 = singerAlias2;
		this.singerName3 = singerName3;
		this.singerAlias3 = singerAlias3;
		this.gender = gender;
		this.languageId = languageId;
		this.mtvOrVcd = mtvOrVcd;
		this.lengthes = lengthes;
		this.qIndex = qIndex;
		this.stroke = stroke;
		this.volume = volume;
		this.date = date;
		this.local = local;
		this.converted = converted;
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

	public int getCatId() {
		return catId;
	}

	public void setCatId(int catId) {
		this.catId = catId;
	}

	public int getLyricId() {
		return lyricId;
	}

	public void setLyricId(int lyricId) {
		this.lyricId = lyricId;
	}

	public int getSingerId() {
		return singerId;
	}

	public void setSingerId(int singerId) {
		this.singerId = singerId;
	}

	public int getSingerId2() {
		return singerId2;
	}

	public void setSingerId2(int singerId2) {
		this.singerId2 = singerId2;
	}

	public int getSingerId3() {
		return singerId3;
	}

	public void setSingerId3(int singerId3) {
		this.singerId3 = singerId3;
	}

	public String getSingerName() {
		return singerName;
	}

	public void setSingerName(String singerName) {
		this.singerName = singerName;
	}

	public String getSingerAlias() {
		return singerAlias;
	}

	public void setSingerAlias(String singerAlias) {
		this.singerAlias = singerAlias;
	}

	public String getSingerName2() {
		return singerName2;
	}

	public void setSingerName2(String singerName2) {
		this.singerName2 = singerName2;
	}

	public String getSingerAlias2() {
		return singerAlias2;
	}

	public void setSingerAlias2(String singerAlias2) {
		this.singerAlias2 = singerAlias2;
	}

	public String getSingerName3() {
		return singerName3;
	}

	public void setSingerName3(String singerName3) {
		this.singerName3 = singerName3;
	}

	public String getSingerAlias3() {
		return singerAlias3;
	}

	public void setSingerAlias3(String singerAlias3) {
		this.singerAlias3 = singerAlias3;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getLanguageId() {
		return languageId;
	}

	public void setLanguageId(int languageId) {
		this.languageId = languageId;
	}

	public String getMtvOrVcd() {
		return mtvOrVcd;
	}

	public void setMtvOrVcd(String mtvOrVcd) {
		this.mtvOrVcd = mtvOrVcd;
	}

	public int getLengthes() {
		return lengthes;
	}

	public void setLengthes(int lengthes) {
		this.lengthes = lengthes;
	}

	public String getqIndex() {
		return qIndex;
	}

	public void setqIndex(String qIndex) {
		this.qIndex = qIndex;
	}

	public int getStroke() {
		return stroke;
	}

	public void setStroke(int stroke) {
		this.stroke = stroke;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getLocal() {
		return local;
	}

	public void setLocal(int local) {
		this.local = local;
	}

	public int getOrdering() {
		return ordering;
	}

	public void setOrdering(int ordering) {
		this.ordering = ordering;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Compares only id and requires the exact same class, so a subclass instance never equals a
	 * Song. Two songs with id 42 but different names are equal, and a HashSet keeps just one of
	 * them.
	 */
	@Override
	public boolean equals(Object o) {
		Song e;
		if (o == null || o.getClass() != this.getClass())
			return false;
		else {
			e = (Song) o;
			return e.getId() == this.id;
		}
	}

	/**
	 * Returns id, so equal songs, which share an id, always share a hash code.
	 */
	@Override
	public int hashCode() {
		return id;
	}

	public String getLink() {
		return link;
	}

	/**
	 * link is set only through this setter; neither constructor takes it.
	 */
	public void setLink(String link) {
		this.link = link;
	}

	public String getId2() {
		return id2;
	}

	/**
	 * id2 is a String separate from the int id and plays no part in equals or hashCode.
	 */
	public void setId2(String id2) {
		this.id2 = id2;
	}
}
