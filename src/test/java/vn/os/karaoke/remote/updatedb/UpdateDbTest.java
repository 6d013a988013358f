package vn.os.karaoke.remote.updatedb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import vn.os.karaoke.remote.HostTest;
import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.database.DbConnectionSongBook;
import vn.os.karaoke.remote.main.App;

/** J41: the song database in parts by Range requests, by UpdateDBActivity and by DownloadDB. */
public class UpdateDbTest extends HostTest {

	@Test
	public void splitDownloadJoinsTheBoxSongBook() throws Exception {
		byte[] served = Files.readAllBytes(new File("stubs/box/data/data.db").toPath());
		Intent intent = new Intent(app, UpdateDBActivity.class);
		assertNotNull("declared in the manifest", app.getPackageManager().resolveActivity(intent, 0));
		UpdateDBActivity update = start(UpdateDBActivity.class, intent);
		assertEquals(40, new DbConnectionSongBook(app).countSong());
		TextView status = (TextView) update.findViewById(R.id.tv_status);
		// A second Start on the same screen splits and joins the file as the first one did.
		for (int run = 1; run <= 2; run++) {
			update.findViewById(R.id.btn_start).performClick();
			int done = run;
			waitFor("the joined song book", 20000, () -> status.getText().toString().split("Hoàn tất\n", -1).length > done);
			for (int part : new int[] {R.id.tv_file_1, R.id.tv_file_2, R.id.tv_file_3, R.id.tv_file_4, R.id.tv_file_5,
					R.id.tv_file_6}) {
				assertEquals("Downloaded", ((TextView) update.findViewById(part)).getText().toString());
			}
			assertArrayEquals(served, Files.readAllBytes(new File(app.getCacheDir(), "songbook.db").toPath()));
		}
		assertEquals(50, new DbConnectionSongBook(app).countSong());
		assertEquals(app.getString(R.string.sync_success), ShadowToast.getTextOfLatestToast());

		List<String> events = Collections.synchronizedList(new ArrayList<String>());
		IDownloadDBListener listener = new IDownloadDBListener() {
			@Override
			public void OnUpdateProgress(int progress) {
				events.add("progress " + progress);
			}

			@Override
			public void onDownloaded() {
				events.add("downloaded");
			}

			@Override
			public void onDownloadError() {
				events.add("error");
			}

			@Override
			public void onNoIp() {
				events.add("no ip");
			}
		};
		// A second download in the same process reports its progress as the first one did.
		for (int run = 1; run <= 2; run++) {
			events.clear();
			DownloadDB.download(app, listener);
			waitFor("the joined parts", 20000, () -> events.contains("downloaded"));
			assertTrue(events.toString(), events.contains("progress 100"));
			assertArrayEquals(served, Files.readAllBytes(new File(app.getCacheDir(), "temp.db").toPath()));
		}
		events.clear();
		App.getInstance().setIp("");
		DownloadDB.download(app, listener);
		waitFor("no ip", 5000, () -> !events.isEmpty());
		App.getInstance().setIp(BOX_IP);
		box.stop();
		DownloadDB.download(app, listener);
		waitFor("the error", 10000, () -> events.size() == 2);
		assertEquals(Arrays.asList("no ip", "error"), events);
	}
}
