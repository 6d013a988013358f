package vn.os.karaoke.remote.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import vn.os.karaoke.remote.HostTest;
import vn.os.karaoke.remote.database.DbConnectionSongBook;
import vn.os.karaoke.remote.main.App;

/** The song book sync over the box's HTTP: one download at a time, the free-space check, the failure paths. */
public class SyncDbRulesTest extends HostTest {

	private final List<String> results = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void listen() {
		SyncDb.getInstance().setSyncDbCallBack((SyncDb.SyncDbCallBack) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {SyncDb.SyncDbCallBack.class},
				(proxy, method, args) -> {
					results.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
					return null;
				}));
	}

	@Test
	public void aSyncDownloadsAndReplacesTheBookWhileASecondCallOnlyWaits() {
		freeBlocks(12801);
		SyncDb.getInstance().syncData();
		SyncDb.getInstance().syncData();
		waitFor("the sync", 10000, () -> results.contains("onDownloadedDb"));
		assertTrue(results.remove("onDownloading"));
		int last = 0;
		for (String result : results.subList(0, results.size() - 1)) {
			int progress = Integer.parseInt(result.replaceAll("\\D", ""));
			assertTrue(result, result.startsWith("onUpdateProgressDb") && progress > last);
			last = progress;
		}
		assertEquals(100, last);
		assertEquals(50, new DbConnectionSongBook(app).countSong());
		assertEquals(0, App.getInstance().getIsFirstTimeOpenApp());
		assertEquals(100, notifiedProgress());
	}

	@Test
	public void failuresKeepTheBookAndLetTheNextSyncStart() {
		freeBlocks(12800);
		SyncDb.getInstance().syncData();
		App.getInstance().setIp("");
		freeBlocks(12801);
		SyncDb.getInstance().syncData();
		waitFor("no ip", 5000, () -> results.size() == 2);
		App.getInstance().setIp(BOX_IP);
		box.stop();
		SyncDb.getInstance().syncData();
		waitFor("the error", 10000, () -> results.size() == 3);
		SyncDb.getInstance().syncData();
		waitFor("the second error", 10000, () -> results.size() == 4);
		assertEquals(Arrays.asList("onStorageNotEnough", "onNoIpDb", "onDownloadDbError", "onDownloadDbError"), results);
		assertEquals(0, notifiedProgress());
		assertEquals(40, new DbConnectionSongBook(app).countSong());
		assertEquals(1, App.getInstance().getIsFirstTimeOpenApp());
	}

	/** The device's free space in the cache folder, in blocks of 4096 bytes (50 MiB is 12800). */
	private void freeBlocks(int blocks) {
		ShadowStatFs.registerStats(app.getCacheDir(), 100000, blocks, blocks);
	}

	private int notifiedProgress() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(12345).extras.getInt(Notification.EXTRA_PROGRESS);
	}
}
