/*
 * Loads top songs from the local song book database in pages and appends them to the base list.
 * The background step fetches a page starting at listSongs.size() into the songs field and counts
 * all songs once. onPostExecute appends that page on the main thread and marks the list ended when
 * it is empty or reaches the count. onPause cancels a pending task.
 */
package vn.os.karaoke.remote.fragment;

import android.os.AsyncTask;

import java.util.ArrayList;

import vn.os.karaoke.remote.database.DbConnectionSongBook;
import vn.os.karaoke.remote.database.IDatabaseConstants;
import vn.os.karaoke.remote.model.Category;
import vn.os.karaoke.remote.model.Singer;
import vn.os.karaoke.remote.model.Song;

public class TopFragment extends BaseSongFragment {

	private static final String TAG = TopFragment.class.getSimpleName();
	private GetDataTask getDataTask;
	public Category category;
	public Singer singer;
	public int type;
	int total = 0;
	ArrayList<Song> songs = new ArrayList<Song>();

	@Override
	public void getData() {
		getDataTask = new GetDataTask();
		getDataTask.execute();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (getDataTask != null) {
			getDataTask.cancel(true);
			getDataTask = null;
		}
	}

	private class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			if (getActivity() != null) {

				DbConnectionSongBook dbConnection = new DbConnectionSongBook(
						getActivity());
				songs = dbConnection.getTopSong(listSongs.size(),
						IDatabaseConstants.SIZE_QUERY_DEFAULT);
				// The song count is queried only while total is not yet positive, so normally
				// once.
				if (total <= 0) {
					total = dbConnection.countSong();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Skipped when the fragment is detached, so late results are dropped.
			if (isAdded()) {
				listSongs.addAll(songs);
				// With total 45 and 45 songs listed, the list is marked ended.
				listViewSong.setEnded(listSongs == null
						|| listSongs.size() == 0 || listSongs.size() >= total);
				listViewSong.onLoadMoreComplete();
				songAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * total is kept, so after clearing, the old count still bounds the end check.
	 */
	public void clearData() {
		listSongs.clear();
		songAdapter.notifyDataSetChanged();
	}
}
