/*
 * Drives the online tab against the box, one source at a time. For each source, open waits for the
 * tile and then for its list; the test waits for the box's results to fill that list; queue taps
 * one row and waits for the queue to grow. A search is typed only on the YouTube page, while the
 * SoundCloud and MixCloud lists are only waited on for a fixed count. Back returns to the source
 * tiles between sources, and the final check reads the box's whole queue in tap order.
 */
package vn.os.karaoke.remote.main;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

import java.util.Arrays;
import java.util.stream.Collectors;

import vn.os.karaoke.remote.R;

/** J18 online music: the box's search service for YouTube, SoundCloud and MixCloud, a tap queues. */
public class OnlineTest extends ScreenTest {

	@Test
	public void onlineTracksAreSearchedOnTheBoxAndQueued() throws Exception {
		MainActivity main = connected(true);
		main.findViewById(R.id.tv_tab_online).performClick();
		ListView youtube = open(main, R.id.ll_youtube, R.id.lvYoutube);
		// The first YouTube page holds 10 rows; after the search the count drops to 1, which tells
		// the search reply apart from that page.
		waitFor("the first YouTube page", 10000, () -> youtube.getCount() == 10);
		((EditText) main.findViewById(R.id.edt_online_search)).setText("summer");
		main.findViewById(R.id.btn_online_search).performClick();
		waitFor("the YouTube search", 10000, () -> youtube.getCount() == 1);
		// YouTube rows mark a queued track with imv_selected, while the other two sources use
		// ll_selected_right.
		queue(youtube, "Summer Lights karaoke version", R.id.imv_selected);

		main.findViewById(R.id.btn_online_back).performClick();
		ListView soundCloud = open(main, R.id.ll_soundcloud, R.id.lvSoundCloud);
		waitFor("the SoundCloud search", 10000, () -> soundCloud.getCount() == 2);
		queue(soundCloud, "Summer Lights live", R.id.ll_selected_right);

		main.findViewById(R.id.btn_online_back).performClick();
		ListView mixCloud = open(main, R.id.ll_mixcloud, R.id.lvMixCloud);
		waitFor("the MixCloud search", 10000, () -> mixCloud.getCount() == 1);
		queue(mixCloud, "Summer Road Trip", R.id.ll_selected_right);

		assertEquals(Arrays.asList("2 kbv00000004 Summer Lights karaoke version", "2 700108 Summer Lights live",
				"8 http://mixcloud.example/beat-room/summer-road-trip/ Summer Road Trip"),
				box.queue().stream().map(e -> e.type + " " + e.id2 + " " + e.name).collect(Collectors.toList()));
	}

	/**
	 * Each wait is needed because the tile only exists after the tab is shown, and the list only
	 * after the tile is tapped.
	 */
	private static ListView open(MainActivity main, int source, int list) {
		waitFor("the online sources", 5000, () -> main.findViewById(source) != null);
		main.findViewById(source).performClick();
		waitFor("the list", 5000, () -> main.findViewById(list) != null);
		return (ListView) main.findViewById(list);
	}

	/** Taps the track, then waits until the box's queue comes back and the row is marked. */
	private void queue(ListView list, String title, int mark) {
		// The size is read before the tap so the wait requires exactly one new entry on the box as
		// well as the row's mark.
		int queued = box.queue().size();
		row(list, title).performClick();
		// The row is looked up again on each poll because the list may rebuild its child views
		// while the queue reply arrives.
		waitFor("the track queued", 5000, () -> box.queue().size() == queued + 1
				&& row(list, title).findViewById(mark).getVisibility() == View.VISIBLE);
	}
}
