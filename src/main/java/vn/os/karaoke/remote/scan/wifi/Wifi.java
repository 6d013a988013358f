/*
 * Finds the phone's saved Wi-Fi configuration that matches a scanned network by comparing the SSID
 * and a security label. ConfigSec works out the label on both sides: from a ScanResult's
 * capabilities text and from a WifiConfiguration's key-management bits. Both map to the same four
 * constants, so the two can be compared with equals.
 */
package vn.os.karaoke.remote.scan.wifi;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Helpers for the phone's own Wi-Fi networks.
 */
public class Wifi {

    /**
     * The saved configuration of the scanned network with the same SSID and security, or null when
     * the network is not saved.
     */
    public static WifiConfiguration getWifiConfiguration(WifiManager wifiManager, ScanResult scanResult, String security) {
        // The list can be null, in which case no saved match is reported.
        List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        if (configurations == null) {
            return null;
        }
        // Saved configurations hold the SSID in double quotes, so the scanned name is quoted
        // before comparing, e.g. MyNet becomes "MyNet".
        String ssid = "\"" + scanResult.SSID + "\"";
        for (WifiConfiguration config : configurations) {
            // Same-named networks with different security do not match, and the first match in
            // list order wins.
            if (ssid.equals(config.SSID) && security.equals(ConfigSec.getWifiConfigurationSecurity(config))) {
                return config;
            }
        }
        return null;
    }

    public static class ConfigSec {
        public static final String OPEN = "Open";
        public static final String WEP = "WEP";
        public static final String PSK = "PSK";
        public static final String EAP = "EAP";

        /**
         * Security of a scanned network from its capabilities, e.g. "[WPA2-PSK-CCMP][ESS]" gives PSK.
         */
        public static String getScanResultSecurity(ScanResult scanResult) {
            String capabilities = scanResult.capabilities;
            if (capabilities == null) {
                return OPEN;
            }
            // The first label found in this order wins, so text holding both PSK and EAP counts as
            // PSK. Text with none of the three, e.g. "[ESS]", counts as OPEN.
            if (capabilities.contains(WEP)) {
                return WEP;
            } else if (capabilities.contains(PSK)) {
                return PSK;
            } else if (capabilities.contains(EAP)) {
                return EAP;
            }
            return OPEN;
        }

        static String getWifiConfigurationSecurity(WifiConfiguration config) {
            // PSK is checked before EAP, as on the scan side, and IEEE 802.1X also counts as EAP.
            if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
                return PSK;
            }
            if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                    || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
                return EAP;
            }
            // Only the first WEP key slot is checked; an empty slot means OPEN.
            if (config.wepKeys != null && config.wepKeys[0] != null) {
                return WEP;
            }
            return OPEN;
        }
    }
}
