/*
 * Wi-Fi security types, parsed from an intent string by forIntentValue.
 */
package vn.os.karaoke.remote.wifi;

public enum NetworkType {
  WEP,
  WPA,
  NO_PASSWORD;

  static NetworkType forIntentValue(String networkTypeString) {
    NetworkType networkType;
    // Matching is case-sensitive: null and "nopass" mean no password, while "wpa" or any other
    // unknown value throws.
    if (networkTypeString == null) {
      networkType = NO_PASSWORD;
    } else if ("WPA".equals(networkTypeString)) {
      networkType = WPA;
    } else if ("WEP".equals(networkTypeString)) {
      networkType = WEP;
    } else if ("nopass".equals(networkTypeString)) {
      networkType = NO_PASSWORD;
    } else {
      throw new IllegalArgumentException(networkTypeString);
    }
    return networkType;
  }

}
