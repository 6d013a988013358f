/*
 * Drives FavoriteManagerActivity and AddFavoriteActivity with a connected box, checking the
 * favourites kept by DbConnectionUserSong and what the box receives. The first test seeds three
 * favourites, deletes rows, sends the rest as command 45 and reads the box's queue. The second
 * starts from an empty list, pages and searches the song book, marks one song and expects it
 * listed once the manager pauses and resumes.
 */
package vn.os.karaoke.remote.main;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.stream.Collectors;

import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.database.DbConnectionUserSong;

/** J16 the favourites and J17 adding favourites from the song book. */
public class FavoritesTest extends ScreenTest {

	@Test
	public void favouritesAreListedDeletedAndSentToTheBox() throws Exception {
		favourites(1001, 1002, 1005);
		MainActivity main = connected(true);
		main.findViewById(R.id.ll_manage_favorite).performClick();
		FavoriteManagerActivity screen = startNext(FavoriteManagerActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.lv_song);
		waitFor("the favourites", 5000, () -> list.getCount() == 3);
		assertEquals(View.GONE, screen.findViewById(R.id.ll_song_empty).getVisibility());

		// Deleting the middle row also removes 1002 from the stored favourites, leaving 1001 and
		// 1005 in order.
		row(list, "Chiều Trên Sông").findViewById(R.id.imv_delete_song).performClick();
		waitFor("the deleted row gone", 5000, () -> list.getCount() == 2);
		assertEquals(Arrays.asList(1001, 1005), new DbConnectionUserSong(app).loadIdFavoriteSongs());

		screen.findViewById(R.id.imv_send_to_kara_box).performClick();
		// Both favourites go in one frame, each as an entry of type 1, the id and three empty
		// strings.
		assertEquals("[[1,1001,\"\",\"\",\"\"],[1,1005,\"\",\"\",\"\"]]", box.awaitCommand(45, 5000).body);
		waitFor("the box queue", 5000, () -> box.queue().stream().map(e -> e.id).collect(Collectors.toList())
				.equals(Arrays.asList(1001)));

		row(list, "Mùa Xuân Về").findViewById(R.id.imv_delete_song).performClick();
		row(list, "Hạt Mưa Đêm").findViewById(R.id.imv_delete_song).performClick();
		// With no rows left, the empty view shows and the bottom bar hides.
		waitFor("the empty list", 5000, () -> list.getCount() == 0
				&& screen.findViewById(R.id.ll_song_empty).getVisibility() == View.VISIBLE
				&& screen.findViewById(R.id.rl_bottom).getVisibility() == View.GONE);
	}

	@Test
	public void songBookSongsAreBrowsedSearchedAndAdded() throws Exception {
		MainActivity main = connected(true);
		main.findViewById(R.id.ll_manage_favorite).performClick();
		ActivityController<FavoriteManagerActivity> manager = controller(startNext(FavoriteManagerActivity.class));
		waitFor("the empty favourites", 5000,
				() -> manager.get().findViewById(R.id.ll_song_empty).getVisibility() == View.VISIBLE);
		manager.get().findViewById(R.id.btn_add_when_empty).performClick();
		AddFavoriteActivity add = startNext(AddFavoriteActivity.class);
		ListView list = (ListView) add.findViewById(R.id.lv_song);
		// The song book loads 20 rows; selecting the last one loads the next page, up to all 40.
		waitFor("the first page", 5000, () -> list.getCount() == 20);
		list.setSelection(19);
		waitFor("the whole song book", 5000, () -> list.getCount() == 40);
		assertEquals("0", text(add, R.id.tv_count_favorite));

		EditText search = (EditText) add.findViewById(R.id.edt_search);
		search.setText("dòng sông");
		waitFor("the song found", 5000, () -> list.getCount() == 1);
		View row = row(list, "Dòng Sông Quê");
		// Two taps on the same row still count it once: the counter stays at 1 and the row stays
		// marked.
		row.performClick();
		row.performClick();
		assertEquals("1", text(add, R.id.tv_count_favorite));
		waitFor("the row marked", 5000, () -> row(list, "Dòng Sông Quê").findViewById(R.id.ll_selected).getVisibility() == View.VISIBLE);

		search.setText("zzz");
		waitFor("nothing found", 5000, () -> list.getCount() == 0
				&& text(add, R.id.tv_status).equals(add.getString(R.string.no_data_search_song)));
		// The search icon clears the text and brings back the first page of 20.
		add.findViewById(R.id.imv_search_topbar).performClick();
		waitFor("the song book again", 5000, () -> list.getCount() == 20 && search.getText().length() == 0);

		add.findViewById(R.id.img_button_back).performClick();
		// The manager is kept as a controller so pausing and resuming it reloads the list with the
		// added song.
		manager.pause().resume();
		ListView favourites = (ListView) manager.get().findViewById(R.id.lv_song);
		waitFor("the added favourite", 5000, () -> favourites.getCount() == 1);
		row(favourites, "Dòng Sông Quê");
	}
}
