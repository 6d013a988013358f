package vn.os.karaoke.remote.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.database.DbConnectionSongBook;

/** J37-J40: the box's songs (cloud, USB, disk scan, databases), the song manager and the autoplay list. */
public class AdminSongsTest extends AdminHost {

	/** Shortens the stand-in's progress: one song to fetch from the cloud, one file on the USB stick. */
	@Test
	public void boxSongsUpdateFromCloudUsbAndDiskThenOfferTheSync() {
		synchronized (box) {
			List<Integer> missing = new ArrayList<Integer>(box.songBook.keySet());
			missing.removeAll(box.onDisk);
			// Of the songs in the book but not on disk, all but the first are marked as on disk:
			// with 10 missing, 9 are added and one is left for the cloud update. This needs at
			// least one missing song and one USB song, else subList throws.
			box.onDisk.addAll(missing.subList(1, missing.size()));
			box.usbSongs.subList(1, box.usbSongs.size()).clear();
		}
		login();
		UpdateSongActivity songs = open(R.string.update_songs, UpdateSongActivity.class);
		click(songs, R.id.rl_update_from_cloud);
		assertEquals(songs.getString(R.string.are_you_sure_update_cloud), dialogText());
		confirm();
		until("the cloud update", () -> dialogText().equals(songs.getString(R.string.finish_update_cloud)));
		assertTrue(onBox(() -> box.onDisk.containsAll(box.songBook.keySet())));
		// Closing the single-button report brings the offer to sync, which is declined here, so
		// the phone's song book stays as it was.
		press(R.id.btn_alert_dialog_ok_single);
		until("the offer to sync", () -> dialogText().equals(songs.getString(R.string.ask_sync_db)));
		press(R.id.btn_alert_dialog_cancel);

		click(songs, R.id.rl_update_from_usb);
		assertEquals(songs.getString(R.string.ask_update_usb), dialogText());
		confirm();
		until("the USB copy", () -> dialogText().equals(songs.getString(R.string.stop_update_usb)));
		press(R.id.btn_alert_dialog_ok_single);

		click(songs, R.id.rl_scan_hdd);
		assertEquals(songs.getString(R.string.scan_hdd_warning), dialogText());
		confirm();
		until("the disk scan", () -> dialogText().equals(songs.getString(R.string.scan_success_and_ask_sync)));
		// The declined sync left 40 songs on the phone; confirming the sync after the scan brings
		// the box's 50.
		assertEquals(40, new DbConnectionSongBook(app).countSong());
		confirm();
		until("the box's song book on the phone", () -> new DbConnectionSongBook(app).countSong() == 50);
	}

	@Test
	public void boxDownloadsItsSongAndUserDatabases() {
		login();
		UpdateSongActivity songs = open(R.string.update_songs, UpdateSongActivity.class);
		click(songs, R.id.rl_download_db);
		assertEquals(songs.getString(R.string.admin_download_db_warning), dialogText());
		confirm();
		until("the song database", () -> dialogText().equals("Song database 55 is ready: 50 songs"));
		press(R.id.btn_alert_dialog_ok_single);
		click(songs, R.id.rl_download_user_db);
		assertEquals(songs.getString(R.string.admin_download_user_db_warning), dialogText());
		confirm();
		until("the user database", () -> dialogText().equals("User database is ready: 0 autoplay songs"));
	}

	/** Finds a song in the phone's song book, adds it to autoplay [29], then deletes its file on the box [40]. */
	@Test
	public void songManagerAddsToAutoplayAndDeletesTheFile() {
		login();
		SongManagerActivity manager = open(R.string.songs_manager, SongManagerActivity.class);
		type(manager, R.id.edt_search, "paper");
		ListView list = (ListView) manager.findViewById(R.id.lv_base_song);
		// The search must narrow the phone's song book to the single match for "paper".
		until("the search result", () -> list.getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Paper Boats", text(row, R.id.tv_song_name));
		// The box's autoplay list must become exactly [1028].
		row.findViewById(R.id.rl_autoplay).performClick();
		awaitToast(R.string.set_save_autoplay_success);
		assertTrue(onBox(() -> box.autoplay.equals(Arrays.asList(1028))));

		row.findViewById(R.id.rl_delete_file).performClick();
		assertEquals(manager.getString(R.string.dialog_confirm_delete_song_on_hdd), dialogText());
		confirm();
		// A grey name, argb 255, 144, 144, 144, marks a song not on the box; the check rebuilds
		// the row each time, since the adapter's data changes after the delete.
		until("the song shown as not on the box", () -> ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.tv_song_name)).getCurrentTextColor() == Color.argb(255, 144, 144, 144));
		// Deleting the file must also drop the song from the box's autoplay list.
		assertTrue(onBox(() -> !box.onDisk.contains(1028) && box.autoplay.isEmpty()));
	}

	@Test
	public void autoplayListShowsTheBoxListAndRemovesASong() {
		synchronized (box) {
			// Added before login, so the box already holds 1001 and 1031 when the list loads.
			box.autoplay.addAll(Arrays.asList(1001, 1031));
		}
		login();
		SongManagerActivity manager = open(R.string.songs_manager, SongManagerActivity.class);
		click(manager, R.id.rl_tab_search_singer);
		until("the autoplay list", () -> Arrays.asList("Mùa Xuân Về", "Open Window").equals(names(manager)));
		ListView list = (ListView) manager.findViewById(R.id.lv_base_song);
		// Removes the first row, 1001 ("Mùa Xuân Về"); the box must keep only 1031.
		list.getAdapter().getView(0, null, list).findViewById(R.id.rl_delete).performClick();
		until("the shorter list", () -> Arrays.asList("Open Window").equals(names(manager)));
		assertTrue(onBox(() -> box.autoplay.equals(Arrays.asList(1031))));
	}

	/** The rows' song names; the fragment empties its list off the main thread before a reload (none then). */
	private static List<String> names(SongManagerActivity manager) {
		ListView list = (ListView) manager.findViewById(R.id.lv_base_song);
		List<String> names = new ArrayList<String>();
		try {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				names.add(text(list.getAdapter().getView(i, null, list), R.id.tv_song_name));
			}
		} catch (IndexOutOfBoundsException e) {
			// null never equals an expected list, so waitFor keeps polling until the reload has
			// finished.
			return null;
		}
		return names;
	}
}
