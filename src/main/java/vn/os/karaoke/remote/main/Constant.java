package vn.os.karaoke.remote.main;

/**
 * Ports and hotspot addresses of the karaoke box.
 */
public class Constant {
	/**
	 * TCP control channel of the box, and the UDP port its discovery broadcast and replies use.
	 */
	public static final int HOST_PORT = 8888;
	/**
	 * HTTP port of the box's file server (/database/data.db, /singer/<id>.jpg). At 80 the port is
	 * left out of the singer image URL.
	 */
	public static final int HOST_PORT_SINGER_IMAGE = 80;

	/**
	 * Part of the phone's IPv4 address meaning the phone is on the box's own hotspot; the box is
	 * then at HOTSPOT_IP.
	 */
	public static final String HOTSPOT_GATEWAY = "192.168.100.";
	public static final String HOTSPOT_IP = "192.168.100.1";
	/**
	 * The same for an Android-based box, on Android's usual tethering subnet.
	 */
	public static final String HOTSPOT_GATEWAY_ANDROID = "192.168.43.";
	public static final String HOTSPOT_IP_ANDROID = "192.168.43.1";
}
