/*
 * Checks DbConnectionSongBook's queries against fixed expectations by turning each result into a
 * comma list of song ids with ids(). The second test changes the InternalConfig list options
 * during the test, so its later searches depend on the order of the setShowHddSongs and
 * setShowUndownloadedSongs calls.
 */
package vn.os.karaoke.remote.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import vn.os.karaoke.remote.HostTest;
import vn.os.karaoke.remote.main.App;
import vn.os.karaoke.remote.manager.InternalConfig;
import vn.os.karaoke.remote.model.Song;

/** The song book's queries on the app's own data54.db: keyword rules, filters, the list options, pages and counts. */
public class DbConnectionSongBookRulesTest extends HostTest {

	private DbConnectionSongBook book;

	@Before
	public void openBook() {
		book = new DbConnectionSongBook(app);
	}

	@Test
	public void keywordsMatchAsciiPrefixesOfNamesInitialsAndSingersOrAnId() {
		// singer aliases (qindex1/2, also the second singer), typed with marks and in lower case
		assertEquals("1024,1004,1013,1022", ids(book.searchSong("đức", 0, 50)));
		assertEquals(4, book.countSearchSong("đức"));
		assertEquals("1002,1033", ids(book.searchSong("cts", 0, 50)));
		assertEquals("1003", ids(book.searchSong("Con Đường", 0, 50)));
		assertEquals("1033", ids(book.searchSong("1033", 0, 50)));
		// A keyword with an apostrophe gives an empty list and a zero count rather than an error.
		assertEquals("", ids(book.searchSong("o'", 0, 50)));
		assertEquals(0, book.countSearchSong("o'"));
	}

	@Test
	public void filtersJoinWithAndAndTheListOptionsPickTheLocalSongs() {
		// The keyword plus 2 in the second position keeps two of the four đức matches, so filters
		// and keyword narrow together.
		assertEquals("1024,1013", ids(book.getSongs("đức", 2, -1, -1, 0, -1, 0, 50)));
		assertEquals("1033,1029,1036,1032", ids(book.getSongs(null, -1, 2, 11, 0, -1, 0, 50)));
		// With no keyword, countSongs takes the same filter arguments as getSongs, and its count
		// matches the page length.
		assertEquals(4, book.countSongs(null, -1, 2, 11, 0, -1));
		assertEquals(10, book.countSongs(null, 1, 1, -1, 3, -1));
		assertEquals(10, book.getSongs(null, 1, 1, -1, 3, -1, 0, 50).size());
		InternalConfig options = App.getInstance().getInternalConfig();
		// With HDD songs hidden, only 1024 of the four remains; set after the book exists, so the
		// option is read when each query runs.
		options.setShowHddSongs(false);
		assertEquals("1024", ids(book.searchSong("đức", 0, 50)));
		assertEquals(1, book.countSearchSong("đức"));
		options.setShowHddSongs(true);
		// With HDD songs back on, hiding undownloaded songs drops 1024 instead and leaves the
		// other three in order.
		options.setShowUndownloadedSongs(false);
		assertEquals("1004,1013,1022", ids(book.searchSong("đức", 0, 50)));
		assertEquals(3, book.countSearchSong("đức"));
	}

	@Test
	public void pagesSplitTheOrderedBookAndTheCountsAgree() {
		// Pages of 15 at offsets 0, 15 and 30 join to the same 40 ids as one page of 100, so
		// paging neither skips nor repeats rows; the last page holds 10.
		String all = ids(book.loadAllSongs(0, 100));
		assertEquals(all, ids(book.loadAllSongs(0, 15)) + "," + ids(book.loadAllSongs(15, 15)) + ","
				+ ids(book.loadAllSongs(30, 15)));
		assertEquals(40, all.split(",").length);
		assertEquals(40, book.countSong());
		assertEquals(10, book.countCategoryDetail(4, 1));
		assertEquals(10, book.countCategoryDetail(2, 2));
		assertEquals(40, book.countCategoryDetail(0, 3));
		assertEquals(8, book.countCategoryDetail(1, 4));
		// An unmatched first argument, 9, counts 0 instead of failing.
		assertEquals(0, book.countCategoryDetail(9, 1));
		// Spaces around an id are ignored, the non-numeric and empty entries are skipped, and the
		// result comes in id order, not in the order given.
		assertEquals("1001,1002", ids(book.getSongListId(new String[] {"1002", " 1001 ", "x", ""})));
		assertNull(book.getListSong(new ArrayList<Integer>()));
	}

	private static String ids(List<Song> songs) {
		StringBuilder ids = new StringBuilder();
		for (Song song : songs) {
			ids.append(ids.length() == 0 ? "" : ",").append(song.getId());
		}
		return ids.toString();
	}
}
