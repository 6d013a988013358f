/*
 * Exercises three box-driven screens from a connected main screen. The USB test scrolls a paged
 * list and checks the page requests (command 101). It queues one file by tap and moves another to
 * the front through its option panel. It then destroys the screen and asks for one more page, to
 * see that the late reply crashes no thread. The download test has the box push command 17 twice,
 * cancels the waiting song and waits for the other to finish. The last test pushes one such
 * request and checks that nothing goes back before the dialog's OK.
 */
package vn.os.karaoke.remote.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.manager.SocketManagerV2;
import vn.os.karaoke.remote.model.Song;

/** J13 USB songs, J14 the download queue, J15 the box asking for a song it lacks. */
public class UsbAndDownloadTest extends ScreenTest {

	@Test
	public void usbSongsArePagedSelectedAndPrioritised() throws Exception {
		MainActivity main = connected(true);
		main.findViewById(R.id.ll_usb_songs).performClick();
		UsbActivity usb = startNext(UsbActivity.class);
		ListView list = (ListView) usb.findViewById(R.id.lv_base_song);
		waitFor("the first page of 10", 5000, () -> list.getCount() == 10);
		// Selecting row 9, the last of the first page, makes the screen ask for the next page; the
		// count then becomes 12, so that page held 2 rows.
		list.setSelection(9);
		waitFor("the last page", 5000, () -> list.getCount() == 12);
		list.setSelection(11);
		// Scrolling to row 11 and settling must not cause a third request: bodies(101) then holds
		// exactly the two page requests.
		settle(300);
		assertEquals(Arrays.asList("0,10", "10,10"), bodies(101));

		list.setSelection(0);
		View row = row(list, "Ben Bo Ho.mp4");
		// performItemClick needs the adapter position as well as the view, and getPositionForView
		// gives it for the row found by text.
		list.performItemClick(row, list.getPositionForView(row), 0);
		// The tap sends command 102 with this body before the row's mark shows.
		assertEquals("1,3", box.awaitCommand(102, 5000).body);
		waitFor("the queued row marked", 5000,
				() -> row(list, "Ben Bo Ho.mp4").findViewById(R.id.ll_selected_right).getVisibility() == View.VISIBLE);

		// iv_right opens the option panel for that row, whose title must name this file and not
		// the one queued before.
		row(list, "Sunset Avenue.mp4").findViewById(R.id.iv_right).performClick();
		waitFor("the option panel", 5000, () -> usb.findViewById(R.id.ll_menu_option_priority) != null);
		assertEquals("Sunset Avenue.mp4", ((TextView) usb.findViewById(R.id.tv_menu_song_name)).getText().toString());
		usb.findViewById(R.id.ll_menu_option_priority).performClick();
		// Priority sends command 6 with a JSON array body; the box queue then lists this file
		// ahead of the earlier one.
		assertEquals("[3,4,\"Sunset Avenue.mp4\",\"\",\"\",\"\"]", box.awaitCommand(6, 5000).body);
		waitFor("the box queue", 5000, () -> box.queue().stream().map(e -> e.name).collect(Collectors.toList())
				.equals(Arrays.asList("Sunset Avenue.mp4", "Ben Bo Ho.mp4")));

		// a page that the box sends after the screen has closed is dropped
		List<Throwable> died = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler device = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> died.add(e));
		try {
			// The box's log is cleared after the screen is destroyed, so awaitCommand returns this
			// new request and not those sent while scrolling.
			controller(usb).pause().stop().destroy();
			box.clearReceived();
			// Sent from outside the screen, so the box's page reply arrives with no live
			// UsbActivity.
			SocketManagerV2.getInstance().sendRequestControlBox(app, (short) 101, "0,10");
			box.awaitCommand(101, 5000);
			// One second lets that reply be read and dispatched; any exception it raises on any
			// thread lands in died.
			settle(1000);
			assertEquals(Collections.emptyList(), died);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(device);
		}
	}

	@Test
	public void downloadQueueShowsProgressAndCancels() throws Exception {
		MainActivity main = connected(true);
		// With this option on, each command 17 push starts a download without asking.
		App.getInstance().getInternalConfig().setDownloadWithoutConfirm(true);
		// display is shared with the box's own threads, so it is changed under the box's lock.
		synchronized (box) {
			box.display[4] = 1;
		}
		main.findViewById(R.id.ll_downloading_song).performClick();
		DownloadingSongActivity screen = startNext(DownloadingSongActivity.class);
		assertEquals(screen.getString(R.string.downloading_song), text(screen, R.id.tv_title));
		// The second pushed song waits while the first downloads, which is why its row carries the
		// wait prefix.
		box.push(17, "1005");
		box.push(17, "1012");
		ListView list = (ListView) screen.findViewById(R.id.lv_base_song);
		row(list, "[" + screen.getString(R.string.wait_download) + "] Ngày Mai Nắng Lên");
		// The progress bar's text field is read by reflection; the leading "0" turns an empty text
		// into 0 so parseInt does not throw before progress arrives.
		waitFor("the first song's progress", 5000, () -> Integer.parseInt("0" + ReflectionHelpers.getField(
				row(list, "Hạt Mưa Đêm").findViewById(R.id.progress_bar), "text")) > 0);
		TextView status = (TextView) screen.findViewById(R.id.tv_status);
		// The status line stays hidden while the list has rows.
		assertEquals(View.GONE, status.getVisibility());

		row(list, "Ngày Mai Nắng Lên").findViewById(R.id.imv_delete_song).performClick();
		// Deleting the waiting song sends command 100 with its id.
		assertEquals("1012", box.awaitCommand(100, 5000).body);
		waitFor("the cancelled song gone", 5000, () -> !songs(list).contains("Ngày Mai Nắng Lên"));
		// Once the remaining song finishes, the list empties and the status line shows the
		// no-downloads message.
		waitFor("the download done", 10000, () -> list.getCount() == 0 && status.getVisibility() == View.VISIBLE
				&& status.getText().toString().equals(screen.getString(R.string.no_data_downloading_songs)));
		// onDisk and downloads are read under the same lock the box uses for its state.
		synchronized (box) {
			assertTrue(box.onDisk.contains(1005));
			assertTrue(!box.onDisk.contains(1012) && box.downloads.isEmpty());
		}
	}

	@Test
	public void songTheBoxLacksIsDownloadedAfterConfirming() throws Exception {
		connected(true);
		box.push(17, "1018");
		waitFor("the question", 5000, () -> dialog() != null && dialog().isShowing());
		assertEquals(app.getString(R.string.message_dialog_request_download_song), text(dialog(), R.id.tv_content));
		// A 0 ms wait returns null if no command 17 has come back, showing the app does not answer
		// before the OK.
		assertNull(box.awaitCommand(17, 0));
		dialog().findViewById(R.id.btn_alert_dialog_ok).performClick();
		assertEquals("1018", box.awaitCommand(17, 5000).body);
		// State 1 on the phone's entry, together with a queue entry of the same id, shows the
		// download ended and the song was queued.
		waitFor("the song on the box and queued", 10000,
				() -> Global.downloadedSongs.stream().anyMatch(s -> s.getId() == 1018 && s.getState() == 1)
						&& box.queue().stream().anyMatch(e -> e.id == 1018));
	}

	/**
	 * Names come from the adapter, so rows scrolled out of view count too, unlike row().
	 */
	private static List<String> songs(ListView list) {
		return IntStream.range(0, list.getCount()).mapToObj(i -> ((Song) list.getItemAtPosition(i)).getName())
				.collect(Collectors.toList());
	}

	/**
	 * Bodies of the given command from the box's log, in arrival order.
	 */
	private List<String> bodies(int command) {
		return box.received().stream().filter(f -> f.command == command).map(f -> f.body).collect(Collectors.toList());
	}
}
