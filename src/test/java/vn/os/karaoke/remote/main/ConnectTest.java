package vn.os.karaoke.remote.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.arch.core.internal.FastSafeIterableMap;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import vn.os.karaoke.remote.HostTest;
import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.manager.Discoverer;
import vn.os.karaoke.remote.stub.BoxStub;
import vn.os.karaoke.remote.utils.DialogAdminLogin;

/**
 * J03 and J04: a phone with no box stored finds the box on its Wi-Fi, or scans its QR code, connects and
 * gives the room code.
 */
public class ConnectTest extends HostTest {

	/** The stand-in's own network stack, where it can take the discovery port. */
	private static final String NS = "kbox-t1";
	private static final String PHONE = "10.203.0.1";
	private static final String BOX = "10.203.0.2";

	/** J03: the app's UDP discovery [16] lists the box; a tap connects, and the room code [59, 54] is taken. */
	@Test
	public void findsTheBoxOnTheWifiAndConnectsWithTheRoomCode() throws Exception {
		StringBuffer boxLog = new StringBuffer();
		Process stub = null;
		try {
			deleteNetwork();
			ip("netns", "add", NS);
			ip("link", "add", NS, "type", "veth", "peer", "name", NS + "b", "netns", NS);
			ip("addr", "add", PHONE + "/24", "brd", "+", "dev", NS);
			ip("link", "set", NS, "up");
			ip("netns", "exec", NS, "ip", "addr", "add", BOX + "/24", "brd", "+", "dev", NS + "b");
			ip("netns", "exec", NS, "ip", "link", "set", NS + "b", "up");
			// Robolectric's class loader gives its classes no code source; the system class loader does.
			Class<?> stubClass = ClassLoader.getSystemClassLoader().loadClass(BoxStub.class.getName());
			String classes = new File(stubClass.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
			stub = new ProcessBuilder("ip", "netns", "exec", NS, System.getProperty("java.home") + "/bin/java",
					"-cp", classes, BoxStub.class.getName(), BOX).redirectErrorStream(true).start();
			BufferedReader out = new BufferedReader(new InputStreamReader(stub.getInputStream()));
			Thread reader = new Thread(() -> {
				try {
					for (String line; (line = out.readLine()) != null; ) {
						boxLog.append(line).append('\n');
					}
				} catch (Exception ignored) {
				}
			});
			reader.setDaemon(true);
			reader.start();
			waitFor("the stand-in in its namespace", 10000, () -> boxLog.indexOf("Box stand-in") >= 0);

			newProcess();
			App.getInstance().setIp(null);
			connectWifi(app, PHONE, 24);
			MainActivity main = startApp();
			main.findViewById(R.id.btn_bottom_connect).performClick();
			main.dialogConnect.findViewById(R.id.iv_connect_wifi).performClick();
			ScanKaraokeBoxWifiActivity scan = startNext(ScanKaraokeBoxWifiActivity.class);
			ListView boxes = (ListView) scan.findViewById(R.id.lv_karaoke_box_wifi);
			// The list is read from the discovery rounds 0.3 s after the screen opens, then every 5 s.
			waitFor("the box found by discovery", 15000, () -> boxes.getChildCount() > 0);
			assertEquals(BOX, ((TextView) boxes.getChildAt(0).findViewById(R.id.tv_ip)).getText().toString());
			boxes.getChildAt(0).performClick();

			enterRoomCode(scan, ROOM_CODE);
			waitFor("the room code accepted", 10000, scan::isFinishing);
			assertEquals("123", App.getInstance().getNetworkCode());
			assertEquals(BOX, App.getInstance().getIp());
			assertTrue(Global.isConnectedKaraBox);
			assertTrue(boxLog.toString(), boxLog.indexOf("<- 59 ") >= 0 && boxLog.indexOf("<- 54 #0 123") >= 0);
		} finally {
			if (stub != null) {
				stub.destroy();
				if (!stub.waitFor(5, TimeUnit.SECONDS)) {
					stub.destroyForcibly().waitFor();
				}
			}
			deleteNetwork();
		}
	}

	/**
	 * J04: the scan result (the box's address) connects as a found box does, then the room code is taken: a
	 * wrong one is told and not kept, a right one after a second scan is told and kept.
	 */
	@Test
	public void scannedQrCodeConnectsWithTheRoomCode() throws Exception {
		App.getInstance().setIp(null);
		MainActivity main = startApp();
		for (int[] code : new int[][]{{R.id.btn_key_3, R.id.btn_key_5, R.id.btn_key_7}, ROOM_CODE}) {
			if (code == ROOM_CODE) {
				// The box stays connected after a wrong code: the user disconnects, then scans again.
				main.findViewById(R.id.btn_bottom_connect).performClick();
				ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_dialog_ok).performClick();
			}
			main.findViewById(R.id.btn_bottom_connect).performClick();
			main.dialogConnect.findViewById(R.id.iv_show_scan_qr_code).performClick();
			ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
			assertEquals(CapturePortailActivity.class.getName(), scan.intent.getComponent().getClassName());
			shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", BOX_IP));
			enterRoomCode(main, code);
			boolean right = code == ROOM_CODE;
			String told = main.getString(right ? R.string.connect_success : R.string.remote_code_wrong);
			waitFor("the box's answer told", 10000, () -> told.equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(right ? "123" : "357", box.awaitCommand(54, 1000).body);
			assertEquals(right ? "123" : "", App.getInstance().getNetworkCode());
		}
		assertEquals(BOX_IP, App.getInstance().getIp());
		assertTrue(Global.isConnectedKaraBox);
	}

	/**
	 * The host's part when this is not the first test of the JVM: as in a new process, the process
	 * lifecycle is observed by this test's App alone and starts again with the first activity (ON_START
	 * starts the discovery), and the discovery forgets the WifiManager of the test that first used it.
	 */
	private static void newProcess() throws Exception {
		LifecycleRegistry registry = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
		set(LifecycleRegistry.class, registry, "mObserverMap", new FastSafeIterableMap<>());
		registry.addObserver(App.getInstance());
		set(ProcessLifecycleOwner.class, ProcessLifecycleOwner.get(), "mStartedCounter", 0);
		set(ProcessLifecycleOwner.class, ProcessLifecycleOwner.get(), "mResumedCounter", 0);
		set(ProcessLifecycleOwner.class, ProcessLifecycleOwner.get(), "mPauseSent", true);
		set(ProcessLifecycleOwner.class, ProcessLifecycleOwner.get(), "mStopSent", true);
		Discoverer.stop();
		set(Discoverer.class, null, "instance", null);
	}

	private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	/** The stand-in's room code, 123, on the keypad. */
	private static final int[] ROOM_CODE = {R.id.btn_key_1, R.id.btn_key_2, R.id.btn_key_3};

	/** Types a code on the keypad that the screen shows. */
	private static void enterRoomCode(Activity screen, int[] code) {
		final Dialog[] keypad = new Dialog[1];
		waitFor("the room code keypad", 15000, () -> {
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog instanceof DialogAdminLogin && dialog.isShowing()
						&& ((ContextWrapper) dialog.getContext()).getBaseContext() == screen) {
					keypad[0] = dialog;
				}
			}
			return keypad[0] != null;
		});
		for (int key : code) {
			keypad[0].findViewById(key).performClick();
		}
	}

	private static void ip(String... args) throws Exception {
		String[] command = new String[args.length + 1];
		command[0] = "ip";
		System.arraycopy(args, 0, command, 1, args.length);
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new BufferedReader(new InputStreamReader(p.getInputStream())).lines()
				.reduce("", (a, b) -> a + b + "\n");
		if (p.waitFor() != 0) {
			throw new IllegalStateException(String.join(" ", command) + ": " + output);
		}
	}

	/** Deleting one end of the veth pair deletes both; then the namespace (also one left by another run). */
	private static void deleteNetwork() throws Exception {
		for (String[] command : new String[][]{{"link", "delete", NS}, {"netns", "delete", NS}}) {
			try {
				ip(command);
			} catch (IllegalStateException ignored) {
			}
		}
	}
}
