/*
 * Lists songs from one source chosen by the fragment's fields. A category takes precedence, then a
 * singer; when both are null, type 2 loads favorites and type 3 loads new songs. Callers set these
 * fields before findView, which uses an adapter that also receives the singer's name when a singer
 * is set. Each getData runs a GetDataTask that queries the next page starting at the row count
 * already in listSongs and counts the total once. onPostExecute appends the page and ends paging
 * once listSongs reaches total. Tapping a row sends command 8 with the song id to the box.
 */
package vn.os.karaoke.remote.fragment;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;

import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.adapter.ListSongAdapter;
import vn.os.karaoke.remote.database.DbConnectionSongBook;
import vn.os.karaoke.remote.database.IDatabaseConstants;
import vn.os.karaoke.remote.database.DbConnectionUserSong;
import vn.os.karaoke.remote.main.App;
import vn.os.karaoke.remote.manager.SocketManagerV2;
import vn.os.karaoke.remote.model.Category;
import vn.os.karaoke.remote.model.Singer;
import vn.os.karaoke.remote.model.Song;
import vn.os.karaoke.remote.view.EndlessListView;

public class SongByFragment extends BaseSongFragment {
    private static final String TAG = SongByFragment.class.getSimpleName();
    public Singer singer;
    public Category category;
    /**
     * Read only when category and singer are both null: 2 means favorites through
     * DbConnectionUserSong and 3 means new songs. Type 2 alone makes onPostExecute update the
     * status text.
     */
    public int type;
    private GetDataTask getDataTask;
    /**
     * Zero means not yet counted; once counted, the value is reused for every later page.
     */
    int total = 0;
    ArrayList<Song> songs = new ArrayList<>();

    @Override
    public void findView(View view) {
        tvStatus = (TextView) view.findViewById(R.id.tv_status);
        listSongs = new ArrayList<>();
        if (singer != null) {
            songAdapter = new ListSongAdapter(getActivity(), listSongs, this, singer.getName());
        } else {
            songAdapter = new ListSongAdapter(getActivity(), listSongs, this);
        }

        listViewSong = (EndlessListView) view.findViewById(R.id.lv_base_song);
        listViewSong.setOnLoadMoreListener(this);
        listViewSong.setAdapter(songAdapter);
        listViewSong.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Song song = listSongs.get(i);
                SocketManagerV2.getInstance().sendRequestControlBox(getActivity(), (short) 8, 0, String.valueOf(song.getId()));
            }
        });
    }

    @Override
    public void getData() {
        getDataTask = new GetDataTask();
        getDataTask.execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getDataTask != null) {
            // Cancelling makes AsyncTask skip onPostExecute, so no page is appended after a pause.
            getDataTask.cancel(true);
            getDataTask = null;
        }
    }

    /**
     * Leaves total as it is, so the next getData starts at offset 0 but reuses the earlier count.
     */
    public void clearData() {
        listSongs.clear();
        songAdapter.notifyDataSetChanged();
    }

    private class GetDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            if (getActivity() != null) {
                DbConnectionSongBook dbConnection = new DbConnectionSongBook(getActivity());
                if (category != null) {
                    // Category type 2 passes its id in the third argument and type 1 passes it in
                    // the second. Each call fetches 50 rows, starting at the number already
                    // listed.
                    if (category.getType() == 2) {
                        songs = dbConnection.getSongs(null, -1, category.getId(), -1, 0, -1, listSongs.size(), 50);
                    } else if (category.getType() == 1) {
                        songs = dbConnection.getSongs(null, category.getId(), -1, -1, 0, -1, listSongs.size(), 50);
                    }
                    if (total <= 0) {
                        // The count uses both the category's id and its type, matching the query
                        // above.
                        total = dbConnection.countCategoryDetail(category.getId(), category.getType());
                    }
                } else if (singer != null) {
                    songs = dbConnection.getSongBySinger(singer.getId(), listSongs.size(), IDatabaseConstants.SIZE_QUERY_DEFAULT);
                    if (total <= 0) {
                        total = dbConnection.countSongBySinger(singer.getId());
                    }
                } else {
                    if (type == 2) {
                        DbConnectionUserSong dbConnectionUserSong = new DbConnectionUserSong(getActivity());
                        // Favorites are loaded in a single call with no offset; total comes from
                        // countFavoriteSong.
                        songs = dbConnectionUserSong.loadFavoriteSongs();
                        if (total <= 0) {
                            total = dbConnectionUserSong.countFavoriteSong();
                        }
                    } else if (type == 3) {
                        // New songs are paged by SIZE_QUERY_DEFAULT, and total is the count of
                        // every song in the book.
                        songs = dbConnection.getNewSong(listSongs.size(), IDatabaseConstants.SIZE_QUERY_DEFAULT);
                        if (total <= 0) {
                            total = dbConnection.countSong();
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (isAdded()) {
                listSongs.addAll(songs);
                // Ends paging when the list is empty or has reached total. For example, with a
                // total of 120 and 120 rows listed, no further load is requested.
                listViewSong.setEnded((listSongs == null || listSongs.size() == 0 || listSongs.size() >= total));
                listViewSong.onLoadMoreComplete();
                songAdapter.notifyDataSetChanged();
                if (type == 2) {
                    // Shows the empty message only when there are no favorites and
                    // getIsFirstTimeOpenApp is not 1.
                    if (listSongs.size() <= 0 && App.getInstance().getIsFirstTimeOpenApp() != 1) {
                        setTextStatus(getString(R.string.no_data_collection));
                    } else {
                        setTextStatusInVi();
                    }
                }
            }
        }
    }
}
