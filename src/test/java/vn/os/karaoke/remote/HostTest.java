package vn.os.karaoke.remote;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import vn.os.karaoke.remote.main.App;
import vn.os.karaoke.remote.main.Global;
import vn.os.karaoke.remote.main.LoadingActivity;
import vn.os.karaoke.remote.main.MainActivity;
import vn.os.karaoke.remote.manager.DiscovererManager;
import vn.os.karaoke.remote.manager.SocketManagerV2;
import vn.os.karaoke.remote.manager.SyncDb;
import vn.os.karaoke.remote.stub.BoxStub;

/**
 * Robolectric as the host: the device's part (location permission granted, Wi-Fi connected, the manifest's
 * providers created), the app's own `ip` setting pointing at the box stand-in on this machine, and helpers
 * that wait for the app's threads and the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {

	/** Where the box stand-in serves; tests start it in-process unless -Dbox.ip names a running one. */
	public static final String BOX_IP = System.getProperty("box.ip", "127.0.0.2");
	/** The phone's address on the Wi-Fi, as the shadow Wi-Fi reports it. */
	public static final String PHONE_IP = System.getProperty("phone.ip", "127.0.0.1");

	protected Application app;
	/** The box stand-in, started for each test unless -Dbox.external names one that runs already. */
	protected BoxStub box;

	@Before
	public void setUpHost() throws Exception {
		if (!Boolean.getBoolean("box.external")) {
			box = BoxStub.start(InetAddress.getByName(BOX_IP), BoxStub.HOST_PORT, BoxStub.HTTP_PORT,
					new File("stubs/box/data"), false);
		}
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		connectWifi(app, PHONE_IP, 24);
		createProviders(app);
		freshProcess();
		ShadowStatFs.registerStats(app.getCacheDir(), 100000, 50000, 50000);
		deliverRetrofitOnMainThread();
		App.getInstance().setIp(BOX_IP);
	}

	@After
	public void tearDownHost() {
		SocketManagerV2.getInstance().closeSocket();
		DiscovererManager.getInstance().stop();
		if (box != null) {
			box.stop();
		}
	}

	public static void connectWifi(Context context, String ip, int prefix) throws Exception {
		byte[] b = InetAddress.getByName(ip).getAddress();
		int address = (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName(ip));
		shadowOf(info).setSSID("\"karaoke\"");
		shadowOf(wifi).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = address;
		dhcp.netmask = (int) ((1L << prefix) - 1);
		shadowOf(wifi).setDhcpInfo(dhcp);
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * Each test is a new process on a device, but Robolectric keeps one class loader: the app's singletons
	 * that hold a socket or the first test's Application are dropped (a frame read by the last test's socket
	 * thread after its close would hold off the next connect for 7.5 s; SyncDb would write into the first
	 * test's cache folder), and so are the app's event bus and its Global state.
	 */
	static void freshProcess() throws Exception {
		SocketManagerV2.getInstance().closeSocket();
		for (Class<?> singleton : new Class<?>[] {SocketManagerV2.class, SyncDb.class}) {
			Field instance = singleton.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		// The app's events: without a new bus, each test's screens would get every earlier test's events.
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		Global.isConnectedKaraBox = false;
		Global.disconnectByUser = false;
		Global.isAndroidBox = false;
		Global.versionCodeKaraBox = 0;
		Global.volume = 50;
		Global.favoriteSongs = null;
		Global.playQueue = new ArrayList<>();
		Global.usbSongQueue = new ArrayList<>();
		Global.downloadedSongs = new ArrayList<>();
		Global.downloadQueue = new LinkedHashMap<>();
	}

	/** Robolectric does not create the manifest's content providers (robolectric#8461): the host does. */
	static void createProviders(Application app) throws Exception {
		// The lifecycle library initialises once per class loader; each test has a new Application.
		Class<?> dispatcher = Class.forName("android.arch.lifecycle.LifecycleDispatcher");
		Field initialized = dispatcher.getDeclaredField("sInitialized");
		initialized.setAccessible(true);
		((AtomicBoolean) initialized.get(null)).set(false);
		ProviderInfo[] providers = app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
		for (ProviderInfo info : providers) {
			ContentProvider provider = (ContentProvider) Class.forName(info.name).newInstance();
			provider.attachInfo(app, info);
		}
	}

	/**
	 * On a device Retrofit sees the Dalvik VM and calls back on the main thread; under the JVM it would call
	 * back on OkHttp's threads. The host shows it the VM name once, while its platform class initialises.
	 */
	static void deliverRetrofitOnMainThread() throws ClassNotFoundException {
		String vm = System.getProperty("java.vm.name");
		System.setProperty("java.vm.name", "Dalvik");
		try {
			Class.forName("retrofit2.Platform", true, HostTest.class.getClassLoader());
		} finally {
			System.setProperty("java.vm.name", vm);
		}
	}

	/** The main looper's clock runs with the real one, so that delayed work and layout happen as on a device. */
	private static final Duration TICK = Duration.ofMillis(50);

	/** Runs the main looper until the condition holds, while the app's threads work. */
	public static void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(TICK);
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the main looper for a while, so that replies of the box can arrive. */
	public static void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(TICK);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The launcher, as a user starts the app: LoadingActivity, then the MainActivity it opens. */
	protected MainActivity startApp() {
		ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class).setup();
		final Intent[] next = new Intent[1];
		waitFor("LoadingActivity to open MainActivity", 20000,
				() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		loading.pause().stop().destroy();
		return start(MainActivity.class, next[0]);
	}

	/** Starts an activity from the intent the app built, as the system would. */
	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the activity that the app started last, as the system would. */
	protected <T extends Activity> T startNext(Class<T> type) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected a start of " + type.getSimpleName() + ", got " + intent);
		}
		return start(type, intent);
	}
}
