/*
 * Checks that DbConnectionUserSong keeps one row per song id in each list, so a repeat add
 * replaces the name and singer, and that addOrRemoveFavoriteSong toggles a song in and out of the
 * favourites.
 */
package vn.os.karaoke.remote.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import vn.os.karaoke.remote.HostTest;
import vn.os.karaoke.remote.model.Song;

/** The phone's own lists in song.sqlite: one row per song id, the favourite toggle. */
public class DbConnectionUserSongRulesTest extends HostTest {

	@Test
	public void aSongIdHasOneRowAndTheFavouriteToggleAddsOrRemovesIt() {
		DbConnectionUserSong lists = new DbConnectionUserSong(app);
		Song first = new Song(1001, "Mùa Xuân Về", "Minh Anh");
		Song second = new Song(1002, "Chiều Trên Sông", "Quang Huy");
		lists.addToFavoriteSong(first);
		// Same id with a new name and singer: the row is replaced, not added, and keeps its place
		// before 1002.
		lists.addToFavoriteSong(new Song(1001, "Renamed", "Other"));
		lists.addOrRemoveFavoriteSong(second);
		assertEquals("1001 Renamed Other,1002 Chiều Trên Sông Quang Huy", text(lists.loadFavoriteSongs()));
		assertEquals(Arrays.asList(1001, 1002), lists.loadIdFavoriteSongs());
		assertEquals(2, lists.countFavoriteSong());
		// A second toggle on 1001 removes it, so checkExitSong is false for it and the count drops
		// to 1.
		lists.addOrRemoveFavoriteSong(first);
		assertFalse(lists.checkExitSong(first));
		assertTrue(lists.checkExitSong(second));
		assertEquals(1, lists.countFavoriteSong());

		lists.addToListSong(first);
		// The plain list follows the same one-row-per-id rule.
		lists.addToListSong(new Song(1001, "Again", "Other"));
		assertEquals("1001 Again Other", text(lists.loadListSongs()));
	}

	/**
	 * Renders id, name and singer so a replaced row shows its new text.
	 */
	private static String text(List<Song> songs) {
		StringBuilder text = new StringBuilder();
		for (Song song : songs) {
			text.append(text.length() == 0 ? "" : ",").append(song.getId()).append(' ').append(song.getName())
					.append(' ').append(song.getSingerName());
		}
		return text.toString();
	}
}
