package vn.os.karaoke.remote.model;

import java.io.Serializable;

/**
 * A song category (type 1, table categories) or a language (type 2, table languages).
 */
public class Category extends BaseModel implements Serializable {
	int id;
	String name;
	int type;

	public Category(int id, String name, int type) {
		this.id = id;
		this.name = name;
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}
}
