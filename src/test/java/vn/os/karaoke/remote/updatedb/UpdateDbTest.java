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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import vn.os.karaoke.remote.HostTest;
import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.database.DbConnectionSongBook;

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

		CountDownLatch downloaded = new CountDownLatch(1);
		AtomicInteger percent = new AtomicInteger();
		DownloadDB.download(app, new IDownloadDBListener() {
			@Override
			public void OnUpdateProgress(int progress) {
				percent.set(progress);
			}

			@Override
			public void onDownloaded() {
				downloaded.countDown();
			}

			@Override
			public void onDownloadError() {
			}

			@Override
			public void onNoIp() {
			}
		});
		assertTrue(downloaded.await(20, TimeUnit.SECONDS));
		assertEquals(100, percent.get());
		assertArrayEquals(served, Files.readAllBytes(new File(app.getCacheDir(), "temp.db").toPath()));
	}
}
