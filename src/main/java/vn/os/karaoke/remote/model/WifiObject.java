package vn.os.karaoke.remote.model;

import android.net.wifi.ScanResult;

/**
 * A network seen by the phone's Wi-Fi scan, with its security text and a 0-3 signal level.
 */
public class WifiObject {
	private ScanResult scanResult;
	private String security;
	private int signalStrength;

	public WifiObject(ScanResult scanResult, String security, int signalStrength) {
		this.scanResult = scanResult;
		this.security = security;
		this.signalStrength = signalStrength;
	}

	public ScanResult getScanResult() {
		return scanResult;
	}

	public String getSecurity() {
		return security;
	}

	public int getSignalStrength() {
		return signalStrength;
	}

	public String getName() {
		return scanResult.SSID;
	}
}
