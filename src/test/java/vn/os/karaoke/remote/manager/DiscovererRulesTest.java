/*
 * Starts a real Discoverer and sends it command-16 frames over UDP from two sockets, one bound to
 * the box's address and one to the phone's own. Each reply the listener accepts is recorded as
 * "name|ip|mac". The expected list shows the rules: a trailing newline is dropped, a missing mac
 * gives an empty string, bodies without a dash are skipped, and four parts keep the first two with
 * an empty mac. The packet sent from the phone's own address is never recorded.
 */
package vn.os.karaoke.remote.manager;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.wifi.WifiManager;

import org.junit.Test;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import vn.os.karaoke.remote.HostTest;
import vn.os.karaoke.remote.main.Constant;
import vn.os.karaoke.remote.model.SocketCommand;

/** The discovery replies: "name-ip-mac" or "name-ip" bodies, anything else and the phone's own packets ignored. */
public class DiscovererRulesTest extends HostTest {

	@Test
	public void repliesGiveNameIpAndMacAndThePhonesOwnPacketsAreIgnored() throws Exception {
		// Stops any discovery already running before the test's own instance starts.
		Discoverer.stop();
		final List<String> found = Collections.synchronizedList(new ArrayList<String>());
		final Discoverer discoverer = new Discoverer((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
		discoverer.run();
		// The listener is set after run() returns, and nothing is sent until the socket exists, so
		// no reply can come before it is in place.
		discoverer.onReceive = (cmd, name, ip, mac) -> found.add(name + "|" + ip + "|" + mac);
		try (DatagramSocket boxSide = new DatagramSocket(new InetSocketAddress(BOX_IP, 0));
				DatagramSocket phoneSide = new DatagramSocket(new InetSocketAddress(PHONE_IP, 0))) {
			waitFor("the discovery socket", 5000, () -> discoverer.socket != null);
			reply(phoneSide, "Phone-10.0.0.2-00:11");
			for (String body : new String[] {"Box1-10.0.0.5-AA:BB\n", "Box2-10.0.0.6\n", "Box3", "", "a-b-c-d", "Last-10.0.0.9-CC"}) {
				reply(boxSide, body);
			}
			// Waiting only for the last body is enough, since the equality below also checks the
			// earlier ones, their order and that the rejected bodies were skipped.
			waitFor("the last reply", 5000, () -> found.contains("Last|10.0.0.9|CC"));
			assertEquals(Arrays.asList("Box1|10.0.0.5|AA:BB", "Box2|10.0.0.6|", "a|b|", "Last|10.0.0.9|CC"), found);
		} finally {
			discoverer.kill();
		}
	}

	private static void reply(DatagramSocket from, String body) throws Exception {
		// Each body goes in a command-16 frame with request id 0, sent to the phone's address on
		// Constant.HOST_PORT.
		SocketCommand frame = new SocketCommand((short) 16, 0, body);
		from.send(new DatagramPacket(frame.getData(), frame.getLength(), InetAddress.getByName(PHONE_IP), Constant.HOST_PORT));
	}
}
