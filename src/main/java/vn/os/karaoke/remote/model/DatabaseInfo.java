/*
 * Holds three integers for a database record, an id, a schema version and an indexes version, each
 * with a plain getter and setter and no checks.
 */
package vn.os.karaoke.remote.model;

public class DatabaseInfo {
	private int id;
	private int schema_version;
	private int indexes_version;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSchema_version() {
		return schema_version;
	}

	public void setSchema_version(int schema_version) {
		this.schema_version = schema_version;
	}

	public int getIndexes_version() {
		return indexes_version;
	}

	public void setIndexes_version(int indexes_version) {
		this.indexes_version = indexes_version;
	}
}
