package vn.os.karaoke.remote.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Arrays;

import vn.os.karaoke.remote.HostTest;
import vn.os.karaoke.remote.vn.sm.lib.DataStore;

/** App's settings: kept in DataStore for the next App, read again while empty in memory, their defaults. */
public class AppRulesTest extends HostTest {

	@Test
	public void settingsOutliveTheAppAndAnEmptyValueIsReadAgain() {
		App first = App.getInstance();
		App fresh = new App();
		assertEquals("vi", fresh.getLanguage());
		assertEquals("", fresh.getNetworkCode());
		assertNull(fresh.getMac());
		assertEquals(1, fresh.getIsFirstTimeOpenApp());
		assertNull(fresh.getAppConfig());

		first.setLanguage("en");
		first.setNetworkCode("123");
		first.setMac("AA:BB");
		first.setIsFirstTimeOpenApp(0);
		DataStore.getInstance().saveString("app_config", "{\"youtube_keys\":[\"k1\",\"k2\"],\"update\":1,\"version_code\":208}");
		App next = new App();
		assertEquals("en 123 AA:BB 0 " + BOX_IP, next.getLanguage() + " " + next.getNetworkCode() + " " + next.getMac()
				+ " " + next.getIsFirstTimeOpenApp() + " " + next.getIp());
		assertEquals(Arrays.asList("k1", "k2"), next.getAppConfig().getYoutube_keys());
		assertEquals(208, next.getAppConfig().getVersionCode());

		// a value held in memory stays; an empty one is read from the store again
		first.setIp("");
		next.setIp("10.0.0.7");
		assertEquals("10.0.0.7", first.getIp());
		next.setIp("10.0.0.8");
		assertEquals("10.0.0.7", first.getIp());
		first.onDestroy();
		assertEquals("10.0.0.8", first.getIp());
		first.setIp(null);
		assertNull(new App().getIp());
	}
}
