/*
 * Paged singer search over the local song book database, appending to the listSinger, grvSinger
 * and adapter inherited from BaseSingerFragment. Each GetDataTask waits 200 ms and then queries
 * one page that starts at the current list size. It counts matches only once and, on the UI
 * thread, appends the page and marks the grid ended when everything is loaded. search() cancels
 * any pending task before starting a new one.
 */
package vn.os.karaoke.remote.fragment;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.database.DbConnectionSongBook;
import vn.os.karaoke.remote.database.IDatabaseConstants;
import vn.os.karaoke.remote.main.App;
import vn.os.karaoke.remote.model.Singer;
import vn.os.karaoke.remote.vn.sm.lib.StringHelper;

public class SearchSingerFragment extends BaseSingerFragment {
    ArrayList<Singer> singers;
    /**
     * Cached match count, where 0 means not yet counted. search does not clear it, so callers use
     * resetTotal when the query changes.
     */
    int total = 0;
    /**
     * Optional listener, notified after each page is shown.
     */
    ISearchSinger iSearchSinger;
    private GetDataTask getDataTask;

    public SearchSingerFragment() {
        singers = new ArrayList<>();
    }

    @Override
    public void getData() {
        // Does nothing until a keyword has been set.
        if (keyword != null) {
            getDataTask = new GetDataTask();
            getDataTask.execute();
        }
    }

    public void search(String keyword) {
        setKeyword(keyword);
        // Cancels the pending task so its page is never appended under the new keyword.
        if (getDataTask != null) {
            getDataTask.cancel(true);
            getDataTask = null;
        }
        getData();
    }

    private class GetDataTask extends AsyncTask<Void, Void, List<Singer>> {
        @Override
        protected List<Singer> doInBackground(Void... params) {
            try {
                // The short delay lets a quickly following search cancel this task before it
                // touches the database. cancel(true) interrupts the sleep, and the isCancelled
                // check below then returns null.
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
            // single quotes are doubled so the keyword stays inside the SQL string literal
            String args = " '" + keyword.toLowerCase().replace("'", "''") + "' ";
            // Converted after quoting, so the comparison uses the unaccented form of the keyword.
            args = StringHelper.convertVnToAscii(args);
            // Prefix match: 'son' BETWEEN 'son' AND 'son~~~~~~~~~~' accepts "son", "sontung" and
            // similar values, because '~' sorts after letters and digits.
            String query = "((LOWER(qindex) BETWEEN " + args + "AND" + args + "|| '~~~~~~~~~~')" +
                    " OR (LOWER(name_alias) BETWEEN " + args + "AND" + args + "|| '~~~~~~~~~~'))";
            // Limit written as "offset,count". Example: with 40 singers shown, the next page
            // starts at 40.
            singers = dbConnection.loadAllSinger(listSinger.size() + "," + IDatabaseConstants.SIZE_QUERY_DEFAULT, query);
            if (total <= 0) {
                total = dbConnection.countSinger(query);
            }
            return singers;
        }

        @Override
        protected void onPostExecute(List<Singer> singers) {
            super.onPostExecute(singers);

            // Results are dropped if the task was cancelled or the fragment is detached, because
            // the views may be gone.
            if (singers == null || isCancelled() || !isAdded()) {
                return;
            }
            listSinger.addAll(singers);
            // Example: with total 45, the grid stops loading once 45 singers are listed, or at
            // once if nothing matched.
            grvSinger.setEnded(listSinger == null || listSinger.size() == 0 || listSinger.size() >= total);
            grvSinger.onLoadMoreComplete();
            adapter.notifyDataSetChanged();
            if (iSearchSinger != null) {
                iSearchSinger.onSearchSingerComplete();
            }
            // The no-result message is shown only when the first-open flag is not 1.
            if (listSinger.size() <= 0 && App.getInstance().getIsFirstTimeOpenApp() != 1) {
                setTextStatus(getString(R.string.no_data_search_singer));
            } else {
                setTextStatusInVi();
            }
        }
    }

    public void setSearchSingerCallBack(ISearchSinger searchSingerCallBack) {
        this.iSearchSinger = searchSingerCallBack;
    }

    public void resetTotal() {
        total = 0;
    }

    public interface ISearchSinger {
        void onSearchSingerComplete();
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
