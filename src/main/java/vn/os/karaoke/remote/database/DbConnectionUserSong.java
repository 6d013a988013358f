/*
 * Keeps the user's playlist and favorite songs in song.sqlite, in the SongsPlaylist and
 * FavoriteSongs tables. Each public method opens the connection itself, runs one query or change,
 * and closes the helper before it returns, so callers need no earlier open. Rows are read by
 * position: id, then name, then singer. Writes first check with contains whether a row for the
 * SongID exists, then update it, insert a new row, or, when toggling, delete it.
 */
package vn.os.karaoke.remote.database;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import vn.os.karaoke.remote.model.Song;

public class DbConnectionUserSong extends DbConnection implements
		IDatabaseConstants {

	/**
	 * Being false, openDataBase always uses the copy in the app's database folder instead of
	 * cacheDir/songbook.db.
	 */
	private static final boolean IS_ALLOW_EXTERNAL_STOGE = false;

	public DbConnectionUserSong(Context mContext) {
		super(mContext, "song.sqlite");
	}

	/**
	 * Load all playlist song
	 * 
	 * @return
	 */
	public ArrayList<Song> loadListSongs() {
		openAndConnectDB(IS_ALLOW_EXTERNAL_STOGE);
		Cursor mCursor = mDBHelper.query("SongsPlaylist", COLUMES_TABLE_USER_SONG,
				null, null, null, null, null, null);
		ArrayList<Song> listSongs = new ArrayList<Song>();
		// An empty table gives an empty list, never null.
		if (mCursor.getCount() == 0) {
			mCursor.close();
			mDBHelper.close();
		} else {
			mCursor.moveToFirst();
			int size = mCursor.getCount();
			Song mSong = null;
			for (int i = 0; i < size; i++) {
				// Columns are read by index, so they follow the order of COLUMES_TABLE_USER_SONG.
				int id = mCursor.getInt(0);
				String name = mCursor.getString(1);
				String actor = mCursor.getString(2);
				mSong = new Song(id, name, actor);
				listSongs.add(mSong);
				mCursor.moveToNext();
			}
			mCursor.close();
			mDBHelper.close();
		}
		return listSongs;
	}

	/**
	 * The result is only the cursor's row count; moveToFirst does not change it.
	 */
	public int countFavoriteSong() {
		openAndConnectDB(IS_ALLOW_EXTERNAL_STOGE);
		int count = 0;
		Cursor mCursor = mDBHelper.query("FavoriteSongs", COLUMES_TABLE_USER_SONG,
				null, null, null, null, null, null);
		if (mCursor.getCount() == 0) {
			mCursor.close();
			mDBHelper.close();
		} else {
			mCursor.moveToFirst();
			count = mCursor.getCount();
			mCursor.close();
			mDBHelper.close();
		}
		return count;
	}
	/**
	 * Add to playlist
	 * 
	 * @param song
	 */
	public void addToListSong(Song song) {
		openAndConnectDB(IS_ALLOW_EXTERNAL_STOGE);
		// The id is turned into text so it can go both into the contains clause and into the bound
		// argument of the update.
		String[] valueCheck = { String.valueOf(song.getId()) };
		String[] value = { String.valueOf(song.getId()), song.getName(),
				song.getSingerName() };
		boolean isContain = mDBHelper.contains("SongsPlaylist", "SongID= '"
				+ valueCheck[0] + "'");
		// An existing row is rewritten with the current name and singer, so adding song 12 twice
		// leaves a single row for it.
		if (isContain){
			mDBHelper.update("SongsPlaylist", COLUMES_TABLE_USER_SONG, value, "SongID=?",
					valueCheck);
		}else{
			mDBHelper.insert("SongsPlaylist", COLUMES_TABLE_USER_SONG, value);
		}
		mDBHelper.close();
	}
	/**
	 * Load my favorite songs
	 *
	 * @return
	 */
	public synchronized ArrayList<Song> loadFavoriteSongs() {
		openAndConnectDB(IS_ALLOW_EXTERNAL_STOGE);
		Cursor mCursor = mDBHelper.query("FavoriteSongs", COLUMES_TABLE_USER_SONG,
				null, null, null, null, null, null);
		ArrayList<Song> listSongs = new ArrayList<Song>();
		if (mCursor.getCount() == 0) {
			mCursor.close();
			mDBHelper.close();
		} else {
			mCursor.moveToFirst();
			int size = mCursor.getCount();
			Song mSong = null;
			for (int i = 0; i < size; i++) {
				int id = mCursor.getInt(0);
				String name = mCursor.getString(1);
				String actor = mCursor.getString(2);
				mSong = new Song(id, name, actor);
				listSongs.add(mSong);
				mCursor.moveToNext();
			}
			mCursor.close();
			mDBHelper.close();
		}
		return listSongs;
	}
	/**
	 * Returns only the ids, in the order the query gives them.
	 */
	public synchronized ArrayList<Integer> loadIdFavoriteSongs() {
		openAndConnectDB(IS_ALLOW_EXTERNAL_STOGE);
		Cursor mCursor = mDBHelper.query("FavoriteSongs", COLUMES_TABLE_USER_SONG,
				null, null, null, null, null, null);
		ArrayList<Integer> mListIdSongs = new ArrayList<>();
		if (mCursor.getCount() == 0) {
			mCursor.close();
			mDBHelper.close();
		} else {
			mCursor.moveToFirst();
			int size = mCursor.getCount();
			for (int i = 0; i < size; i++) {
				int id = mCursor.getInt(0);
				mListIdSongs.add(id);
				mCursor.moveToNext();
			}
			mCursor.close();
			mDBHelper.close();
		}
		return mListIdSongs;
	}
	/**
	 * Check whether the song is in the favorite list
	 */
	public boolean checkExitSong (Song song){
		openAndConnectDB(IS_ALLOW_EXTERNAL_STOGE);
		boolean isContain = mDBHelper.contains("FavoriteSongs",
				"SongID ='" + String.valueOf(song.getId()) + "'");
		mDBHelper.close();
		return isContain;
	}
	/**
	 * Add to favorite
	 * @param song
	 */
	public void addToFavoriteSong(Song song) {
		openAndConnectDB(IS_ALLOW_EXTERNAL_STOGE);
		String[] value = { String.valueOf(song.getId()), song.getName(),
				song.getSingerName() };
		boolean isContain = mDBHelper.contains("FavoriteSongs",
				"SongID ='" + String.valueOf(song.getId()) + "'");
		if (isContain) {
			String where = "SongID ='" + String.valueOf(song.getId())
					+ "'";
			// The id is already written into the where clause, so no arguments are bound.
			mDBHelper.update("FavoriteSongs", COLUMES_TABLE_USER_SONG, value, where, null);
		} else {
			mDBHelper.insert("FavoriteSongs", COLUMES_TABLE_USER_SONG, value);
		}
		mDBHelper.close();
	}

	/**
	 * Like / unLike song from local
	 * @param song
	 */
	public void addOrRemoveFavoriteSong(Song song) {
		// Acts as a toggle: calling it twice with the same song puts the table back as it was.
		openAndConnectDB(IS_ALLOW_EXTERNAL_STOGE);
		String[] value = { String.valueOf(song.getId()), song.getName(),
				song.getSingerName() };
		boolean isContain = mDBHelper.contains("FavoriteSongs",
				"SongID ='" + String.valueOf(song.getId()) + "'");
		if (isContain) {
			String where = "SongID ='" + String.valueOf(song.getId())
					+ "'";
			// Removes every FavoriteSongs row with this SongID.
			mDBHelper.delete("FavoriteSongs", where,null);
		} else {
			mDBHelper.insert("FavoriteSongs", COLUMES_TABLE_USER_SONG, value);
		}
		mDBHelper.close();
	}
}
