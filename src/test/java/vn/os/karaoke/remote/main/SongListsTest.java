/*
 * Checks the song-list screens opened from the main screen, and the search screen, reading rows
 * through helpers from MainScreenTest. The first test writes one favourite straight into the user
 * database before opening the category tab, so that list has exactly one row. It then opens the
 * new-songs list and follows a tap through to the box's queue. The second test types a query after
 * a recreate and switches tabs. The third closes search right after typing, while a default
 * handler records any uncaught exception from any thread.
 */
package vn.os.karaoke.remote.main;

import static org.junit.Assert.assertEquals;
import static vn.os.karaoke.remote.main.MainScreenTest.boxStateShown;
import static vn.os.karaoke.remote.main.MainScreenTest.rowName;
import static vn.os.karaoke.remote.main.MainScreenTest.songList;
import static vn.os.karaoke.remote.main.MainScreenTest.text;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import vn.os.karaoke.remote.HostTest;
import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.database.DbConnectionUserSong;
import vn.os.karaoke.remote.model.Singer;
import vn.os.karaoke.remote.model.Song;

/**
 * J09 and J11: the song lists by type that the main screen opens, and the search screen.
 */
public class SongListsTest extends HostTest {

	/** J09: the favourites (type 2) and new songs (type 3) lists; a tap on a row selects the song [8]. */
	@Test
	public void songListsShowTheirSongsAndARowTapSelectsIt() {
		MainActivity main = boxStateShown(startApp());
		// The favourite is stored before the category tab is opened, so the list built when that
		// screen starts already holds it.
		new DbConnectionUserSong(main).addToFavoriteSong(new Song(1027, "Summer Lights", "Anna Rivers"));
		main.findViewById(R.id.tv_tab_category).performClick();
		((ListView) main.findViewById(R.id.lv_category)).performItemClick(null, 0, 0);
		ListView favourites = songList(startNext(SongByActivity.class));
		waitFor("the favourite", 5000, () -> favourites.getChildCount() == 1);
		assertEquals("Summer Lights", rowName(favourites, 0));

		main.findViewById(R.id.ll_new_songs).performClick();
		SongByActivity newSongs = startNext(SongByActivity.class);
		assertEquals(main.getString(R.string.new_song_title), text(newSongs, R.id.tv_title));
		ListView list = songList(newSongs);
		// getCount is the adapter's 20 songs; getChildCount above 1 ensures that rows 0 and 1 are
		// laid out before rowName reads them.
		waitFor("the newest songs", 5000, () -> list.getCount() == 20 && list.getChildCount() > 1);
		assertEquals(Arrays.asList("Ánh Đèn Phố Nhỏ", "Mưa Chiều"), Arrays.asList(rowName(list, 0), rowName(list, 1)));
		// Tapping the first row sends the song to the box, which then marks the row as queued.
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitFor("the song queued on the box and marked", 5000, () ->
				list.getChildAt(0).findViewById(R.id.ll_selected_right).getVisibility() == View.VISIBLE);
		// The head of the box's queue is the song tapped above.
		assertEquals(1040, box.queue().get(0).id);
	}

	/** J11: one search box searches songs and singers; each tab shows its results, a singer opens his songs. */
	@Test
	public void searchBoxFindsSongsAndSingers() {
		MainActivity main = startApp();
		main.findViewById(R.id.rl_btn_search).performClick();
		// the device turned once, so the screen is made anew with its tabs restored
		SearchActivity search = ScreenTest.controller(startNext(SearchActivity.class)).recreate().get();
		((EditText) search.findViewById(R.id.edt_search)).setText("minh");
		GridView singers = (GridView) search.findViewById(R.id.lv_base_singer);
		// The results come asynchronously, so the grid's adapter is polled instead of read at
		// once.
		waitFor("the singer found", 5000, () -> singers.getAdapter().getCount() == 1);
		assertEquals("Minh Anh", ((Singer) singers.getAdapter().getItem(0)).getName());

		search.findViewById(R.id.rl_tab_search_song).performClick();
		ListView songs = songList(search);
		waitFor("the singer's songs found", 5000, () -> songs.getCount() == 5 && songs.getChildCount() > 0);
		assertEquals("Bài Ca Hạnh Phúc", rowName(songs, 0));

		search.findViewById(R.id.rl_tab_search_singer).performClick();
		// The tab switch rebuilds the singer grid, so it is fetched again instead of reusing the
		// earlier reference.
		settle(100);
		GridView singersAgain = (GridView) search.findViewById(R.id.lv_base_singer);
		waitFor("the singer tab again", 5000, () -> singersAgain.getAdapter().getCount() == 1);
		// Tapping the only singer opens SongByActivity, whose title is the singer's name.
		singersAgain.performItemClick(null, 0, 0);
		SongByActivity songBy = startNext(SongByActivity.class);
		assertEquals("Minh Anh", text(songBy, R.id.tv_title));
	}

	/** J11: a letter typed and Search closed at once, while the searches pause, leaves the app running. */
	@Test
	public void searchClosedDuringItsPauseLeavesTheAppRunning() {
		// A CopyOnWriteArrayList because the handler may add from a background thread while the
		// test thread reads.
		List<Throwable> died = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler device = Thread.getDefaultUncaughtExceptionHandler();
		// The previous handler is kept so the finally block can put it back for later tests.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> died.add(e));
		try {
			MainActivity main = startApp();
			main.findViewById(R.id.rl_btn_search).performClick();
			SearchActivity search = startNext(SearchActivity.class);
			((EditText) search.findViewById(R.id.edt_search)).setText("m");
			// Cancel and teardown follow the one-letter input at once, so the search's pause is
			// still running when the screen dies.
			search.findViewById(R.id.tv_cancel).performClick();
			ScreenTest.controller(search).pause().stop().destroy();
			// 600 ms lets a pending search fire after destroy; a crash it causes ends up in died.
			settle(600);
			assertEquals(Collections.emptyList(), died);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(device);
		}
	}
}
