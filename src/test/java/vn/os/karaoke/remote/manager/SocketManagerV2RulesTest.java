/*
 * A bare ServerSocket takes the box's address and port, so each test writes raw frames to the
 * app's connection and reads what the app sends. One dynamic proxy implements the main listener
 * interface and every public static interface-typed listener field of SocketManagerV2, logging
 * each call as text into calls. The Before method installs it; release clears it and restores the
 * box version. push ends each write with a marker message and waits for its callback, so the
 * earlier frames have been dispatched, then removes the marker so assertions see only the test's
 * own calls.
 */
package vn.os.karaoke.remote.manager;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import vn.os.karaoke.remote.HostTest;
import vn.os.karaoke.remote.main.App;
import vn.os.karaoke.remote.main.Global;
import vn.os.karaoke.remote.model.SongPlay;
import vn.os.karaoke.remote.stub.BoxStub;

/**
 * The control channel's rules against a plain server socket in the box's place, where each byte
 * the app writes and reads is the test's own: frames, the formats per box version, the dispatch to
 * the interface and the static listeners, and the reconnect rule.
 */
public class SocketManagerV2RulesTest extends HostTest {

	private final SocketManagerV2 manager = SocketManagerV2.getInstance();
	/** Every listener call, as "Interface.method[args]" (no prefix for the main interface). */
	private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	private ServerSocket server;
	private Socket peer;
	/**
	 * The box version from before the test, put back in release since tests overwrite the global.
	 */
	private int version;
	/**
	 * Counts marker frames so each push waits for its own distinct text.
	 */
	private int marks;

	@Before
	public void listenInTheBoxPlace() throws Exception {
		// The box must release its port before the server below can bind the same address and
		// port.
		box.stop();
		box = null;
		// the stand-in's port is free once its accept thread has left the accept call
		for (int tries = 0; server == null; tries++) {
			try {
				server = new ServerSocket();
				server.setReuseAddress(true);
				server.bind(new InetSocketAddress(BOX_IP, BoxStub.HOST_PORT));
			} catch (BindException e) {
				server = null;
				if (tries == 50) {
					throw e;
				}
				Thread.sleep(20);
			}
		}
		// Every accept now fails after 5 s instead of hanging when the app never connects.
		server.setSoTimeout(5000);
		Object recorder = Proxy.newProxyInstance(getClass().getClassLoader(), listenerTypes(), (proxy, method, args) -> {
			if (method.getDeclaringClass() == Object.class) {
				// Object methods are answered here so the manager can store and compare the proxy
				// without those calls being logged.
				return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : "recorder";
			}
			List<Object> shown = new ArrayList<Object>(args == null ? Collections.emptyList() : Arrays.asList(args));
			// Frames written by push carry request id 0, and the ping with 0 is left out; nonzero
			// ids, as in the frame test, are logged.
			if (method.getName().equals("onReceivePing") && (Integer) args[0] == 0) {
				return null;
			}
			// A list argument is logged as one "id/type/name/link/id2/singer" string per SongPlay;
			// e.g. the six-field body [1,1001,"B","","","S"] logs as 1001/1/B///S.
			if (shown.size() == 1 && shown.get(0) instanceof List) {
				List<String> songs = new ArrayList<String>();
				for (Object o : (List<?>) shown.get(0)) {
					SongPlay s = (SongPlay) o;
					songs.add(s.getId() + "/" + s.getType() + "/" + s.getName() + "/" + s.getLink() + "/" + s.getId2() + "/" + s.getSingerName());
				}
				shown = new ArrayList<Object>(songs);
			}
			Class<?> type = method.getDeclaringClass();
			// Calls on the main interface get no prefix, others the interface's simple name and a
			// dot.
			calls.add((type == SocketManagerV2.ISocketManagerV2Interface.class ? "" : type.getSimpleName() + ".")
					+ method.getName() + shown);
			return null;
		});
		for (Field f : staticListeners()) {
			f.set(null, recorder);
		}
		manager.setISocketManagerV2Interface((SocketManagerV2.ISocketManagerV2Interface) recorder);
		version = Global.versionCodeKaraBox;
	}

	@After
	public void release() throws Exception {
		manager.setISocketManagerV2Interface(null);
		for (Field f : staticListeners()) {
			f.set(null, null);
		}
		Global.versionCodeKaraBox = version;
		server.close();
		if (peer != null) {
			peer.close();
		}
	}

	@Test
	public void framesAreLittleEndianWithBodyLengthsInUtf8Bytes() throws Exception {
		connect();
		// 8 header bytes plus 3 body bytes, since Đ is two bytes in UTF-8; the bodiless command 3
		// adds 8 more, 19 in all.
		manager.sendRequestControlBox(app, (short) 54, 0x01020304, "Đ1");
		manager.sendRequestControlBox(app, (short) 3);
		byte[] sent = new byte[19];
		new DataInputStream(peer.getInputStream()).readFully(sent);
		StringBuilder hex = new StringBuilder();
		for (byte b : sent) {
			hex.append(String.format("%02X ", b));
		}
		// 36 00 is 54 little-endian, then the id's four bytes reversed, then 03 00 for the three
		// body bytes.
		assertEquals("36 00 04 03 02 01 03 00 C4 90 31 03 00 00 00 00 00 00 00 ", hex.toString());

		// a body over 32767 bytes (an unsigned length, read in pieces) between frames of one write
		char[] big = new char[40000];
		// (short) 40000 is -25536 in the frame's length field, so only an unsigned read gives back
		// 40000.
		Arrays.fill(big, 'x');
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Command 999 yields nothing but the ping for its request id 7 in the expected list.
		out.write(frame(999, 7, ""));
		out.write(frame(54, 9, "Đường"));
		out.write(frame(60, 0, new String(big)));
		push(out.toByteArray());
		// a header that arrives in two pieces
		byte[] split = frame(54, 11, "ab");
		// Only 3 of the 8 header bytes are sent first; the sleep makes the app see the short read
		// before the rest comes.
		peer.getOutputStream().write(split, 0, 3);
		peer.getOutputStream().flush();
		Thread.sleep(300);
		push(Arrays.copyOfRange(split, 3, split.length));
		// For frames with a nonzero id, the command's callback comes before the ping for that id.
		assertEquals(Arrays.asList("onReceivePing[7]", "onVerifyCode[Đường]", "onReceivePing[9]",
				"onShowMessage[" + new String(big) + "]", "onVerifyCode[ab]", "onReceivePing[11]"), calls);
	}

	@Test
	public void playbackAndQueueBodiesFollowTheBoxVersion() throws Exception {
		connect();
		String five = "[[2,21,\"A\",\"l\",\"v1\"]]";
		String six = "[[1,1001,\"B\",\"\",\"\",\"S\"]]";
		Global.versionCodeKaraBox = 45;
		// Below 46 playback bodies are comma lists: four numbers are passed on and three give
		// nothing. "12-2,15," gives ids 12 (type 2) and 15 (type 1), while "12-x" gives nothing.
		push(13, "1,50,0,2,7", 13, "3,40,1,0,7,9", 13, "1,50,0", 14, "12-2,15,", 14, "12-x");
		Global.versionCodeKaraBox = 46;
		// From 46 the playback body is a JSON array and the comma form is dropped; a five-field
		// song array gives an empty singer.
		push(13, "[2,60,1,0]", 13, "2,60,1,0,7", 14, five);
		Global.versionCodeKaraBox = 62;
		push(14, six);
		Global.versionCodeKaraBox = 63;
		// At 62 the six-field array still drops the singer; at 63 it keeps it, and the five-field
		// array is no longer logged.
		push(14, six, 14, five);
		assertEquals(Arrays.asList("onChangePlaybackInfo[1, 50, 0, 2]", "onChangePlaybackInfo[3, 40, 1, 0]",
				"onChangePlaylist[12/2/null/null//null, 15/1/null/null//null]",
				"onChangePlaybackInfo[2, 60, 1, 0]", "onChangePlaylist[21/2/A/l/v1/]",
				"onChangePlaylist[1001/1/B///]", "onChangePlaylist[1001/1/B///S]"), calls);
	}

	@Test
	public void listenerBodiesAreSplitAndCheckedAsEachCommandExpects() throws Exception {
		connect();
		// Bodies that fail a command's split or number check log nothing, e.g. 47 "x|1|m" and 46
		// "2|1|"; 57 is trimmed to [12, 40], and 66 pads four empty fields.
		push(36, "1|wifi-a", 36, "1", 36, "5", 37, "1,123", 37, "0", 46, "2|1|done|x", 46, "2|1|", 47, "x|1|m",
				57, " 12 | 40 ", 58, " 12|1", 63, "1", 64, "0|scan|40|200", 66, "v|207|d|h|m",
				71, "0,,1,60,0,2,1", 71, "1,1", 74, "1,0", 75, "1,1,30,2", 75, "0,1,30,2",
				20, "", 28, "", 104, "", 17, "", 71, "1", 73, "1");
		assertEquals(Arrays.asList("OnConnectWifi.onWifiList[wifi-a]", "OnConnectWifi.onConnectFailed[]",
				"OnReceiveAdminRemoteCode.onGetRemoteCode[123]", "OnReceiveAdminRemoteCode.onSetRemoteCode[0]",
				"OnReceiveDownloadDb.onReceiveInfo[2, 1, done]", "onDownloadSongProgress[12, 40]",
				"OnReceiveUpdateUsb.onReceiveInfo[1, null]", "OnReceiveScanHdd.onReceiveInfo[0, scan, 40, 200]",
				"OnReceiveSystemInfo.onReceiveSystemInfo[v, 207, d, h, m, , , , ]",
				"OnAnnoucementSetting.onGetAnnoucementSetting[5, 1, 60, 0, 2, 1]",
				"OnAnnoucementSetting.onSetAnnoucementResult[true]", "OnReceiveMusicStore.onReceiveChangeSetting[false]",
				"OnReceiveQrCode.onGet[1, 30, 2]", "OnReceiveQrCode.onSet[0, 1, 30, 2]",
				"OnReceiveAdminAutoPlay.onGetAutoPlay[]", "onSongUndownloaded[]"), calls);
	}

	@Test
	public void reconnectsOnlyAfterSevenAndAHalfSecondsOfSilenceOrAClose() throws Exception {
		connect();
		// With an 800 ms accept timeout, "no reconnect" is proven by the timeout.
		server.setSoTimeout(800);
		manager.openSocket();
		// silentFor backdates the last ping: at 7400 ms openSocket keeps the open connection, at
		// 7600 ms it opens a new one.
		silentFor(7400);
		manager.openSocket();
		try {
			server.accept();
			fail("reconnected while the box was heard from");
		} catch (SocketTimeoutException expected) {
		}
		silentFor(7600);
		manager.openSocket();
		Socket second = server.accept();
		// End of stream on the old socket shows the app closed it when reconnecting.
		assertEquals(-1, peer.getInputStream().read());
		waitFor("the new connection", 5000, manager::isConnected);
		manager.closeSocket();
		second.setSoTimeout(5000);
		assertEquals(-1, second.getInputStream().read());
		manager.openSocket();
		Socket third = server.accept();
		waitFor("the third connection", 5000, manager::isConnected);
		third.close();
		waitFor("the app to drop the connection that the box closed", 5000, () -> !manager.isConnected());
		// One onCloseSocket for each of the three drops above: the reconnect, closeSocket and the
		// server-side close.
		assertEquals(Collections.nCopies(3, "onCloseSocket[]"), calls);

		// a close while the connect loop waits after a refused attempt ends that loop
		App.getInstance().setIp("127.0.0.3");
		silentFor(7600);
		manager.openSocket();
		Thread.sleep(500);
		manager.closeSocket();
		App.getInstance().setIp(BOX_IP);
		// After the address is set back, a retry would reach this server, so the 8.5 s timeout
		// shows none came.
		server.setSoTimeout(8500);
		try {
			server.accept();
			fail("the closed connect loop tried again");
		} catch (SocketTimeoutException expected) {
		}
	}

	private void connect() throws Exception {
		manager.openSocket();
		peer = server.accept();
		peer.setSoTimeout(5000);
		// calls is cleared once connected, so only callbacks caused by the test's frames are
		// asserted.
		waitFor("the app's connection", 5000, manager::isConnected);
		calls.clear();
	}

	private void silentFor(long ms) throws Exception {
		Field last = SocketManagerV2.class.getDeclaredField("lastReceivePingTime");
		last.setAccessible(true);
		// lastReceivePingTime is private, so it is set by reflection to now minus ms.
		last.setLong(manager, System.currentTimeMillis() - ms);
	}

	/** Writes (command, body) frames with request id 0 in one write, as the box does. */
	private void push(Object... commandsAndBodies) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < commandsAndBodies.length; i += 2) {
			// Each pair becomes one frame with request id 0, and all of them go out in a single
			// write.
			out.write(frame((Integer) commandsAndBodies[i], 0, (String) commandsAndBodies[i + 1]));
		}
		push(out.toByteArray());
	}

	/** Writes the frames and a closing message frame, and waits until the app has dispatched them. */
	private void push(byte[] frames) throws Exception {
		String mark = "onShowMessage[mark " + ++marks + "]";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(frames);
		out.write(frame(60, 0, "mark " + marks));
		peer.getOutputStream().write(out.toByteArray());
		// This relies on frames being dispatched in arrival order, so the marker's callback comes
		// after those of the frames before it.
		waitFor(mark, 10000, () -> calls.contains(mark));
		calls.remove(mark);
	}

	private static byte[] frame(int command, int requestId, String body) {
		byte[] bytes = body.getBytes(UTF_8);
		// An 8-byte header (short command, int request id, short byte length) in little-endian,
		// then the UTF-8 body; e.g. frame(54, 11, "ab") is 10 bytes.
		return ByteBuffer.allocate(8 + bytes.length).order(ByteOrder.LITTLE_ENDIAN).putShort((short) command)
				.putInt(requestId).putShort((short) bytes.length).put(bytes).array();
	}

	private static List<Field> staticListeners() {
		List<Field> fields = new ArrayList<Field>();
		// getFields returns only public fields; those both static and interface-typed are the
		// listeners the proxy replaces.
		for (Field f : SocketManagerV2.class.getFields()) {
			if (Modifier.isStatic(f.getModifiers()) && f.getType().isInterface()) {
				fields.add(f);
			}
		}
		return fields;
	}

	private static Class<?>[] listenerTypes() {
		List<Class<?>> types = new ArrayList<Class<?>>();
		// The main interface comes first, then the type of each static listener field, so the one
		// proxy can be assigned to all of them.
		types.add(SocketManagerV2.ISocketManagerV2Interface.class);
		for (Field f : staticListeners()) {
			types.add(f.getType());
		}
		return types.toArray(new Class<?>[0]);
	}
}
