/*
 * Lists the user's favorite songs from the local DbConnectionUserSong store and can send the whole
 * list to the karaoke box. Every onResume and every delete reloads the list through a new
 * GetDataTask. That task reads the database off the main thread and puts the results into the
 * listSong that the adapter displays. Only one load runs at a time, because starting a new one
 * cancels the previous task.
 */
package vn.os.karaoke.remote.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import org.json.JSONArray;

import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.adapter.FavoriteSongAdapter;
import vn.os.karaoke.remote.database.DbConnectionUserSong;
import vn.os.karaoke.remote.manager.SocketManagerV2;
import vn.os.karaoke.remote.model.Song;

public class FavoriteManagerActivity extends BaseActivity implements
		View.OnClickListener, FavoriteSongAdapter.IFavoriteSongAdapterListener {
	ListView lvSong;
	FavoriteSongAdapter listSongAdapter;
	/**
	 * Changed only in onPostExecute on the main thread, and each change is followed by
	 * notifyDataSetChanged.
	 */
	ArrayList<Song> listSong = new ArrayList<Song>();
	LinearLayout llSongEmpty;
	RelativeLayout rlBottom;
	private GetDataTask getDataTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite_manager);
		findView();
	}

	/**
	 * Loading here rather than in onCreate refreshes the list when the user returns from
	 * AddFavoriteActivity.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getSongs();
	}

	private void findView() {
		findViewById(R.id.img_button_back).setOnClickListener(this);
		findViewById(R.id.rl_btn_add).setOnClickListener(this);
		findViewById(R.id.btn_add_when_empty).setOnClickListener(this);
		findViewById(R.id.imv_send_to_kara_box).setOnClickListener(this);
		lvSong = (ListView) findViewById(R.id.lv_song);
		listSongAdapter = new FavoriteSongAdapter(this, listSong);
		listSongAdapter.setiFavoriteSongAdapterListener(this);
		lvSong.setAdapter(listSongAdapter);
		llSongEmpty = (LinearLayout) findViewById(R.id.ll_song_empty);
		rlBottom = (RelativeLayout) findViewById(R.id.rl_bottom);
	}

	private void getSongs() {
		// Cancelling the earlier task stops a slower old load from overwriting a newer result,
		// since a cancelled AsyncTask skips onPostExecute.
		if (getDataTask != null) {
			getDataTask.cancel(true);
			getDataTask = null;
		}
		getDataTask = new GetDataTask();
		getDataTask.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_when_empty:
		case R.id.rl_btn_add:
			Intent intent = new Intent(this, AddFavoriteActivity.class);
			startActivity(intent);
			break;
		case R.id.img_button_back:
			finish();
			break;
		case R.id.imv_send_to_kara_box:
			// Builds one five-element entry per song and sends the whole array as one request: for
			// example, ids 12 and 40 give [[1,12,"","",""],[1,40,"","",""]]. An empty list sends
			// nothing.
			if (listSong != null && listSong.size() > 0) {
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < listSong.size(); i++) {
					Song song = listSong.get(i);
					JSONArray songEntry = new JSONArray();
					songEntry.put(1); // ban ghi
					songEntry.put(song.getId());
					songEntry.put("");
					songEntry.put("");
					songEntry.put("");
					jsonArray.put(songEntry);
				}
				String body = jsonArray.toString();
				SocketManagerV2.getInstance().sendRequestControlBox(this,
						(short) 45, 0,
						body);
			}
			break;
		}
	}

	@Override
	public void onDelete(Song song) {
		DbConnectionUserSong dbConnectionUserSong = new DbConnectionUserSong(
				this);
		// The add-or-remove call runs only if checkExitSong reports that the song is stored; the
		// list is reloaded in both cases.
		if (dbConnectionUserSong.checkExitSong(song)) {
			dbConnectionUserSong.addOrRemoveFavoriteSong(song);
		}
		getSongs();
	}

	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<Song>> {
		@Override
		protected ArrayList<Song> doInBackground(Void... params) {
			// The cancel check runs only before the query, so a task cancelled during the query
			// still finishes it, and its result is then dropped.
			if (isCancelled()) {
				return null;
			} else {
				DbConnectionUserSong dbConnectionUserSong = new DbConnectionUserSong(
						FavoriteManagerActivity.this);
				return dbConnectionUserSong.loadFavoriteSongs();
			}
		}

		@Override
		protected void onPostExecute(ArrayList<Song> result) {
			super.onPostExecute(result);
			// The list is cleared here on the main thread, so addAll replaces the contents rather
			// than appending. A null or empty result shows the empty view and hides the bottom bar
			// with the send button.
			if (result != null && result.size() > 0) {
				listSong.clear();
				listSong.addAll(result);
				listSongAdapter.notifyDataSetChanged();
				llSongEmpty.setVisibility(View.GONE);
				rlBottom.setVisibility(View.VISIBLE);
			} else {
				listSong.clear();
				listSongAdapter.notifyDataSetChanged();
				llSongEmpty.setVisibility(View.VISIBLE);
				rlBottom.setVisibility(View.GONE);
			}
		};
	}

}
