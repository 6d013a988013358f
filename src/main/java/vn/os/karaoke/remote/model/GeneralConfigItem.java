package vn.os.karaoke.remote.model;

/**
 * A tile of the admin grid: its type chooses the screen, icon is a drawable id (0 for none).
 */
public class GeneralConfigItem {
	private int type;
	private int icon;
	private String title;

	public GeneralConfigItem(int type, int icon, String title) {
		this.type = type;
		this.icon = icon;
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public int getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}
}
