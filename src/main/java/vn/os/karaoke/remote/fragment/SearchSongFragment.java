/*
 * Paged song search over the local song book, appending to listSongs, listViewSong and songAdapter
 * inherited from BaseSongFragment. A null keyword disables loading. An empty keyword lists all
 * songs, and any other keyword runs a database search. Each task waits 200 ms, loads the page that
 * starts at the current list size, and counts the total once. On the UI thread it then appends the
 * page and marks the list ended.
 */
package vn.os.karaoke.remote.fragment;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.database.DbConnectionSongBook;
import vn.os.karaoke.remote.database.IDatabaseConstants;
import vn.os.karaoke.remote.main.App;
import vn.os.karaoke.remote.model.Song;

public class SearchSongFragment extends BaseSongFragment {
    ArrayList<Song> songs;
    /**
     * Cached song count, where 0 means not counted yet. resetTotal must be called when the keyword
     * changes, or the old count limits paging.
     */
    int total = 0;
    ISearchSong iSearchSong;
    private GetDataTask getDataTask;

    public SearchSongFragment() {
        songs = new ArrayList<>();
    }

    @Override
    public void getData() {
        // An empty string still loads, and it selects the list of all songs.
        if (keyword != null) {
            getDataTask = new GetDataTask();
            getDataTask.execute();
        }
    }

    public void search(String keyword) {
        setKeyword(keyword);
        // Cancels the pending task so an old keyword's page is not appended.
        if (getDataTask != null) {
            getDataTask.cancel(true);
            getDataTask = null;
        }
        getData();
    }

    private class GetDataTask extends AsyncTask<Void, Void, List<Song>> {
        @Override
        protected List<Song> doInBackground(Void... params) {
            try {
                // Debounce delay. A search that follows quickly cancels this task, and the
                // interrupted sleep is ignored before isCancelled returns null.
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
            if (getActivity() == null) {
                return null;
            }
            if (isCancelled()) {
                return null;
            }

            DbConnectionSongBook dbConnection = new DbConnectionSongBook(getActivity());
            if (keyword == null || keyword.length() == 0) {
                // Example: with 20 songs listed, this loads the page that starts at 20.
                songs = dbConnection.loadAllSongs(listSongs.size(), IDatabaseConstants.SIZE_QUERY_DEFAULT);
                if (total == 0) {
                    total = dbConnection.countSong();
                }
            } else {
                songs = dbConnection.searchSong(keyword, listSongs.size(), IDatabaseConstants.SIZE_QUERY_DEFAULT);
                // Counting runs only while total is 0, so later pages reuse the first count.
                if (total == 0) {
                    total = dbConnection.countSearchSong(keyword);
                }
            }
            return songs;
        }

        @Override
        protected void onPostExecute(List<Song> list) {
            // Null or cancelled results leave the list untouched.
            if(list == null || isCancelled()) {
                return;
            }
            super.onPostExecute(list);
            if (isAdded()) {
                listSongs.addAll(list);
                // The list is marked ended when it is empty or has reached the cached total, which
                // stops further load-more requests.
                listViewSong.setEnded(listSongs == null || listSongs.size() == 0 || listSongs.size() >= total);
                listViewSong.onLoadMoreComplete();
                songAdapter.notifyDataSetChanged();
                if (iSearchSong != null) {
                    iSearchSong.onSearchSongComplete();
                }
                // The empty-result text is suppressed while the first-open flag is 1.
                if (listSongs.size() <= 0 && App.getInstance().getIsFirstTimeOpenApp() != 1) {
                    setTextStatus(getString(R.string.no_data_search_song));
                } else {
                    setTextStatusInVi();
                }
            }
        }
    }

    public void resetTotal() {
        total = 0;
    }

    public void setSearchSongCallBack(ISearchSong iSearchSong) {
        this.iSearchSong = iSearchSong;
    }

    public interface ISearchSong {
        void onSearchSongComplete();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getDataTask != null) {
            getDataTask.cancel(true);
            getDataTask = null;
        }
    }

}
