package vn.os.karaoke.remote.manager;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import vn.os.karaoke.remote.HostTest;
import vn.os.karaoke.remote.main.App;

/** The phone's list options in internal_config.json: the round trip, the boolean forms read, defaults for what is missing or broken. */
public class InternalConfigManagerRulesTest extends HostTest {

	@Test
	public void theFileKeepsTheOptionsAndMissingOrBrokenPartsGiveTheDefaults() throws Exception {
		File file = new File(app.getFilesDir(), "internal_config.json");
		assertEquals("false false true true true", options());
		InternalConfig changed = new InternalConfig();
		changed.setDownloadWithoutConfirm(true);
		changed.setShowHddSongs(false);
		App.getInstance().saveInternalConfig(changed);
		App.getInstance().setInternalConfig(null);
		InternalConfigManager.getInstance().init(app);
		assertEquals("true false true false true", options());

		Files.write(file.toPath(), "{\"is_auto_run\":\"true\",\"is_show_undownloaded_songs\":\"0\",\"is_show_hdd_songs\":false}".getBytes(UTF_8));
		InternalConfigManager.getInstance().init(app);
		assertEquals("false true false false true", options());
		Files.write(file.toPath(), "{\"is_auto_run\":".getBytes(UTF_8));
		InternalConfigManager.getInstance().init(app);
		assertEquals("false false true true true", options());
	}

	/** Download without confirm, auto run, show undownloaded, show HDD songs, search HDD songs. */
	private static String options() {
		InternalConfig c = App.getInstance().getInternalConfig();
		return c.isDownloadWithoutConfirm() + " " + c.isAutoRun() + " " + c.isShowUndownloadedSongs() + " "
				+ c.isShowHddSongs() + " " + c.isEnableSearchHddSongs();
	}
}
