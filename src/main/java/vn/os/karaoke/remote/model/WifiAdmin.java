/*
 * Stores an SSID string with four integers for signal quality, encryption, connected and saved,
 * all set together in the constructor and exposed through plain accessors.
 */
package vn.os.karaoke.remote.model;

public class WifiAdmin {
	private String ssid;
	private int signal_quality;
	private int encryption;
	private int connected;
	private int saved;

	/**
	 * No default constructor exists, so every instance needs all five values; the ints are stored
	 * as given, with no range or flag check.
	 */
	public WifiAdmin(String ssid, int signal_quality, int encryption,
			int connected, int saved) {
		this.ssid = ssid;
		this.signal_quality = signal_quality;
		this.encryption = encryption;
		this.connected = connected;
		this.saved = saved;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public int getSignal_quality() {
		return signal_quality;
	}

	public void setSignal_quality(int signal_quality) {
		this.signal_quality = signal_quality;
	}

	public int getEncryption() {
		return encryption;
	}

	public void setEncryption(int encryption) {
		this.encryption = encryption;
	}

	public int getConnected() {
		return connected;
	}

	public void setConnected(int connected) {
		this.connected = connected;
	}

	public int getSaved() {
		return saved;
	}

	public void setSaved(int saved) {
		this.saved = saved;
	}
}
