/*
 * Runs the main screen under Robolectric against the box object from HostTest: tabs and
 * categories, the left menu disconnect, the playback bar, the singer grid and its filter, top
 * songs paging, the song option panel and the queue tab. Tests that need the box's state wait in
 * boxStateShown until the volume text appears. queue() and commands() read the box's queue and
 * received frames to check what the app sent. Entries added to box.queue before startApp are added
 * while holding the box's lock.
 */
package vn.os.karaoke.remote.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import vn.os.karaoke.remote.HostTest;
import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.fragment.HomeSingerFragment;
import vn.os.karaoke.remote.fragment.MenuLeftFragment;
import vn.os.karaoke.remote.fragment.OnlineFragment;
import vn.os.karaoke.remote.fragment.SelectedFragment;
import vn.os.karaoke.remote.fragment.SongOptionFragment;
import vn.os.karaoke.remote.fragment.TopFragment;
import vn.os.karaoke.remote.fragment.TransparentFragment;
import vn.os.karaoke.remote.manager.SocketManagerV2;
import vn.os.karaoke.remote.model.Singer;
import vn.os.karaoke.remote.stub.BoxStub;

/**
 * J02, J05-J08, J10, J12: the main screen, its tabs, left menu, bottom bar and song option panel, with
 * the box stand-in answering.
 */
public class MainScreenTest extends HostTest {

	/** J02: each tab shows its list; the category tab's rows open the favourites and a category. */
	@Test
	public void tabsShowTheirListsAndCategoriesOpenSongLists() {
		MainActivity main = startApp();
		// Singers is the tab shown at start.
		assertTrue(tab(main) instanceof HomeSingerFragment);
		int[] tabs = {R.id.tv_tab_top, R.id.tv_tab_selected, R.id.tv_tab_online};
		Class<?>[] lists = {TopFragment.class, SelectedFragment.class, OnlineFragment.class};
		// Each tab click replaces the fragment in frame_main; the short settle lets the change
		// happen before the check.
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			settle(100);
			assertTrue(lists[i].isInstance(tab(main)));
		}
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_menu_left) instanceof MenuLeftFragment);
		main.findViewById(R.id.tv_tab_category).performClick();
		settle(100);
		// The category tab hides frame_main and shows its own list instead.
		assertEquals(View.GONE, main.findViewById(R.id.frame_main).getVisibility());
		ListView categories = (ListView) main.findViewById(R.id.lv_category);
		// The favourites collection, the 4 categories and the 2 languages of the song book.
		assertEquals(7, categories.getCount());
		// Row 0 is the favourites collection; row 6, the last, is the English language, whose list
		// loads 10 songs.
		categories.performItemClick(null, 0, 0);
		SongByActivity favourites = startNext(SongByActivity.class);
		assertEquals(main.getString(R.string.collection_title), text(favourites, R.id.tv_title));
		categories.performItemClick(null, 6, 6);
		SongByActivity language = startNext(SongByActivity.class);
		assertEquals("English", text(language, R.id.tv_title));
		ListView songs = (ListView) language.findViewById(R.id.lv_base_song);
		waitFor("the language's 10 songs", 5000, () -> songs.getCount() == 10);
	}

	/** J05: the left menu's disconnect, confirmed, closes the socket and forgets the box. */
	@Test
	public void leftMenuDisconnectForgetsTheBox() {
		MainActivity main = boxStateShown(startApp());
		// A network code is set so the disconnect can be seen clearing it to empty.
		App.getInstance().setNetworkCode("123");
		main.findViewById(R.id.rl_btn_menu).performClick();
		main.findViewById(R.id.ll_disconnect).performClick();
		// Confirming closes the socket, clears the ip, tablet ip and network code, and shows the
		// not connected text.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_dialog_ok).performClick();
		settle(200);
		assertFalse(Global.isConnectedKaraBox);
		assertFalse(SocketManagerV2.getInstance().isConnected());
		assertNull(App.getInstance().getIp());
		assertNull(App.getInstance().getTabletIp());
		assertEquals("", App.getInstance().getNetworkCode());
		assertEquals(main.getString(R.string.main_not_connected), text(main, R.id.tv_connect));
	}

	/** J06: the bar's buttons send 1, 4, 10, 2, 3 and show the state the box pushes back [13]. */
	@Test
	public void playbackBarControlsTheBoxAndShowsItsState() {
		synchronized (box) {
			// One song is queued before start so play has something to play.
			box.queue.add(new BoxStub.Entry(1, 1001, "Mùa Xuân Về", "", "", "Minh Anh"));
		}
		MainActivity main = boxStateShown(startApp());
		// 50 is the volume the box reports at start.
		assertEquals("50", text(main, R.id.tv_volume));
		// Frames sent while connecting are dropped, so commands() sees only the bar's.
		box.clearReceived();
		main.findViewById(R.id.btn_bottom_play).performClick();
		waitFor("the song playing", 5000, () -> background(main, R.id.btn_bottom_play) == R.drawable.btn_play_bottom_bar_active);
		main.findViewById(R.id.btn_bottom_volume).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_volume).getVisibility());
		// One volume-up step moves 50 to 60 and sends 4 with the new value.
		main.findViewById(R.id.iv_button_volume_up).performClick();
		waitFor("the new volume", 5000, () -> "60".equals(text(main, R.id.tv_volume)));
		main.findViewById(R.id.btn_bottom_no_lyric).performClick();
		waitFor("the vocal off", 5000, () -> background(main, R.id.btn_bottom_no_lyric) == R.drawable.ic_singer__bar_active);
		main.findViewById(R.id.btn_bottom_refresh).performClick();
		// Next on a one-song queue ends playback, so the play button goes back to its normal
		// image.
		main.findViewById(R.id.btn_bottom_next).performClick();
		waitFor("the queue played out", 5000, () -> background(main, R.id.btn_bottom_play) == R.drawable.btn_play_bottom_bar_normal);
		// Frames in the order sent: play 1, volume 4 60, vocal 10, refresh 2, next 3; only the
		// volume frame has a body.
		assertEquals(Arrays.asList("1 ", "4 60", "10 ", "2 ", "3 "), commands(1, 2, 3, 4, 10));
		assertEquals(60, box.volume());
	}

	/** J07: the singer grid with photos from the box, the gender filter popup, and a tap on a singer. */
	@Test
	public void singerGridFiltersByGenderAndOpensASingersSongs() {
		// As on a fresh install: no photo cached by the image loader, which outlives each test's app.
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
		MainActivity main = startApp();
		GridView grid = (GridView) main.findViewById(R.id.lv_base_singer);
		// The check reads the cell at index getNumColumns, the first of the second row, and needs
		// a bitmap not made from bg_default_singer there.
		waitFor("the singers with their photos from the box", 10000, () -> singers(grid).size() == 12
				&& photo(grid.getChildAt(grid.getNumColumns())) instanceof BitmapDrawable
				&& shadowOf(photo(grid.getChildAt(grid.getNumColumns()))).getCreatedFromResId() != R.drawable.bg_default_singer);
		filterSingers(main, R.id.rl_fill_women);
		waitFor("the female singers", 5000, () -> singers(grid).size() == 5);
		// The five names come in the adapter's order.
		assertEquals(Arrays.asList("Minh Anh", "Thu Hà", "Lan Phương", "Anna Rivers", "Bảo Ngọc"), singers(grid));
		assertEquals(main.getString(R.string.female), text(main, R.id.tv_lbl_filter_singer));
		// The female singers are the adapter's last five items, so first + 1 is the second one,
		// Thu Hà.
		int first = grid.getAdapter().getCount() - 5;
		grid.performItemClick(grid.getChildAt(first + 1), first + 1, 0);
		SongByActivity songBy = startNext(SongByActivity.class);
		assertEquals("Thu Hà", text(songBy, R.id.tv_title));
		ListView songs = (ListView) songBy.findViewById(R.id.lv_base_song);
		waitFor("the singer's 4 songs", 5000, () -> songs.getCount() == 4);
	}

	/** J07: a filter chosen while the last one's page load is pending lists its singers once. */
	@Test
	public void switchingTheSingerFilterListsEachSingerOnce() throws Exception {
		MainActivity main = startApp();
		GridView grid = (GridView) main.findViewById(R.id.lv_base_singer);
		waitFor("the singers", 10000, () -> singers(grid).size() == 12);
		filterSingers(main, R.id.rl_fill_band);
		// The bands' rows wait on the main thread while the men load.
		Thread.sleep(500);
		// Men is picked 500 ms after bands, while the bands' load is still pending; the grid must
		// end with only the four men.
		filterSingers(main, R.id.rl_fill_men);
		Thread.sleep(500);
		settle(500);
		assertEquals(Arrays.asList("Quang Huy", "Đức Long", "Hoàng Nam", "Tom Kessler"), singers(grid));
		filterSingers(main, R.id.rl_fill_all);
		settle(500);
		// Back on all, set size and list size both being 12 shows that no singer is listed twice.
		assertEquals(12, new HashSet<>(singers(grid)).size());
		assertEquals(12, singers(grid).size());
	}

	/** J08: top songs by hits, 20 a page; reaching the end loads the rest, then paging stops. */
	@Test
	public void topSongsArePagedByHits() {
		MainActivity main = startApp();
		main.findViewById(R.id.tv_tab_top).performClick();
		ListView list = songList(main);
		// It also waits for child views so rowName can read row 0.
		waitFor("the first page", 5000, () -> list.getCount() == 20 && list.getChildCount() > 0);
		assertEquals("Mùa Xuân Về", rowName(list, 0));
		// Selecting row 19 loads the second page; selecting row 39 then adds nothing, so paging
		// stops at 40.
		list.setSelection(19);
		waitFor("the second page", 5000, () -> list.getCount() == 40);
		list.setSelection(39);
		settle(300);
		assertEquals(40, list.getCount());
		assertEquals("Ánh Đèn Phố Nhỏ", ((TextView) list.getChildAt(list.getChildCount() - 1)
				.findViewById(R.id.tv_song_name)).getText().toString());
	}

	/** J10: the row's arrow opens the option panel: select [8], priority [6], and unselect [8]. */
	@Test
	public void songOptionPanelSelectsPrioritisesAndUnselects() {
		MainActivity main = boxStateShown(startApp());
		main.findViewById(R.id.tv_tab_top).performClick();
		ListView list = songList(main);
		waitFor("the top songs", 5000, () -> list.getChildCount() > 1);
		View panel = openOption(main, list, 0);
		assertEquals("Mùa Xuân Về", ((TextView) panel.findViewById(R.id.tv_menu_song_name)).getText().toString());
		assertEquals(main.getString(R.string.text_select_song), ((TextView) panel.findViewById(R.id.tv_select_song)).getText().toString());
		panel.findViewById(R.id.ll_menu_option_select).performClick();
		waitFor("the song marked as queued", 5000, () ->
				list.getChildAt(0).findViewById(R.id.ll_selected_right).getVisibility() == View.VISIBLE);
		// After a choice, the option frame holds a TransparentFragment instead of the panel.
		assertTrue(option(main) instanceof TransparentFragment);

		// Priority on row 1 moves 1002 ahead of 1001 in the box's queue.
		openOption(main, list, 1).findViewById(R.id.ll_menu_option_priority).performClick();
		waitFor("the second song first in the queue", 5000, () -> queue().equals(Arrays.asList(1002, 1001)));
		panel = openOption(main, list, 0);
		// A song already queued offers unselect, which removes 1001 from the queue.
		assertEquals(main.getString(R.string.text_unselect_song), ((TextView) panel.findViewById(R.id.tv_select_song)).getText().toString());
		panel.findViewById(R.id.ll_menu_option_select).performClick();
		waitFor("the first song unselected", 5000, () -> queue().equals(Arrays.asList(1002)));
		// The priority frame, command 6, carries type 1, the id, name, two empty fields and the
		// singer.
		assertEquals("[1,1002,\"Chiều Trên Sông\",\"\",\"\",\"Quang Huy\"]", box.received().stream()
				.filter(f -> f.command == 6).findFirst().get().body);
	}

	/** J12: the queue tab shows the queue the box pushes [14]; a tap, confirmed, removes a song [8]. */
	@Test
	public void queueTabShowsTheBoxQueueAndRemovesASong() {
		synchronized (box) {
			box.queue.add(new BoxStub.Entry(1, 1003, "Con Đường Nhỏ", "", "", "Thu Hà"));
			// An online entry with id 0 and its own key sits between two songs from the book.
			box.queue.add(new BoxStub.Entry(2, 0, "Online Song", "", "yt-42", "Some Channel"));
			box.queue.add(new BoxStub.Entry(1, 1001, "Mùa Xuân Về", "", "", "Minh Anh"));
		}
		MainActivity main = boxStateShown(startApp());
		main.findViewById(R.id.tv_tab_selected).performClick();
		ListView list = songList(main);
		waitFor("the box's queue", 5000, () -> list.getChildCount() == 3);
		assertEquals(Arrays.asList("Con Đường Nhỏ", "Online Song", "Mùa Xuân Về"),
				Arrays.asList(rowName(list, 0), rowName(list, 1), rowName(list, 2)));
		// Tapping the first entry asks with the now-playing message, naming that song.
		list.performItemClick(list.getChildAt(0), 0, 0);
		settle(100);
		assertEquals(main.getString(R.string.message_dialog_delete_song_now_playing, "Con Đường Nhỏ"),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_dialog_ok).performClick();
		waitFor("the song removed", 5000, () -> list.getChildCount() == 2);
		assertEquals("Online Song", rowName(list, 0));
		// The queue keeps the online entry, id 0, then 1001.
		assertEquals(Arrays.asList(0, 1001), queue());
	}

	/** Waits for the first playback state from the box: the connection, the box version and 13 are in. */
	static MainActivity boxStateShown(MainActivity main) {
		// The volume text stays empty until the first state arrives; 20 s allows for connecting
		// first.
		waitFor("the box's playback state", 20000, () -> text(main, R.id.tv_volume).length() > 0);
		return main;
	}

	static Fragment tab(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.frame_main);
	}

	static Fragment option(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.frame_song_option);
	}

	static ListView songList(Activity activity) {
		// Settles first so a tab change happens before the list view is looked up.
		settle(100);
		return (ListView) activity.findViewById(R.id.lv_base_song);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String rowName(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.tv_song_name)).getText().toString();
	}

	static int background(Activity activity, int id) {
		// The resource id the view's background was made from, compared with the active and normal
		// drawables.
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** The box's queue, song ids in order. */
	List<Integer> queue() {
		List<Integer> ids = new ArrayList<>();
		for (BoxStub.Entry entry : box.queue()) {
			ids.add(entry.id);
		}
		return ids;
	}

	/** The box's received frames with these commands, as "command body". */
	List<String> commands(Integer... commands) {
		List<String> frames = new ArrayList<>();
		for (BoxStub.Frame frame : box.received()) {
			// Filters by command number only and keeps the order received.
			if (Arrays.asList(commands).contains(frame.command)) {
				frames.add(frame.command + " " + frame.body);
			}
		}
		return frames;
	}

	private static View openOption(MainActivity main, ListView list, int row) {
		View right = list.getChildAt(row).findViewById(R.id.iv_right);
		(right.getVisibility() == View.VISIBLE ? right : list.getChildAt(row).findViewById(R.id.ll_selected_right)).performClick();
		settle(100);
		assertTrue(option(main) instanceof SongOptionFragment);
		return option(main).getView();
	}

	private static List<String> singers(GridView grid) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Skips adapter items that are not Singer, so the counts cover singers only.
			if (grid.getAdapter().getItem(i) instanceof Singer) {
				names.add(((Singer) grid.getAdapter().getItem(i)).getName());
			}
		}
		return names;
	}

	private static void filterSingers(MainActivity main, int filter) {
		main.findViewById(R.id.iv_filter_singer).performClick();
		ShadowDialog.getLatestDialog().findViewById(filter).performClick();
	}

	private static Drawable photo(View cell) {
		// Null when the cell is not laid out yet, so the wait's instanceof check is false before
		// shadowOf is reached.
		return cell == null ? null : ((ImageView) cell.findViewById(R.id.iv_singer)).getDrawable();
	}
}
