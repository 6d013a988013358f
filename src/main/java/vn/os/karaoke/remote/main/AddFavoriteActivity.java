/*
 * Lists songs from the song book page by page, optionally narrowed by a search keyword, and adds a
 * tapped song to the user's favorites when it is not there yet. Typing in the search box clears
 * the list and starts a fresh load, and reaching the end of the list asks for the next page. Each
 * load runs in a background task that reads one page starting at the current list size, and on a
 * query's first page it also counts all matches. The UI thread then appends the page and marks the
 * list ended once that total is reached. Only one load task is kept, so starting a new one cancels
 * the old.
 */
package vn.os.karaoke.remote.main;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.adapter.AddFavoriteAdapter;
import vn.os.karaoke.remote.database.DbConnectionSongBook;
import vn.os.karaoke.remote.database.DbConnectionUserSong;
import vn.os.karaoke.remote.database.IDatabaseConstants;
import vn.os.karaoke.remote.model.Song;
import vn.os.karaoke.remote.view.EndlessListView;

public class AddFavoriteActivity extends BaseActivity implements View.OnClickListener,
        AddFavoriteAdapter.IAddFavoriteAdapterListener, EndlessListView.OnLoadMoreListener {

    EndlessListView lvSong;
    private GetDataTask getDataTask;
    /**
     * Songs shown so far; its size is the offset the next page is read from, so it must be cleared
     * before a new query starts.
     */
    ArrayList<Song> listSong = new ArrayList<Song>();
    AddFavoriteAdapter addFavoriteAdapter;
    TextView tvStatus, tvCountFavorite;
    EditText edtSearch;
    /**
     * Current search text; an empty keyword lists all songs.
     */
    String keyword = "";
    /**
     * Number of songs the current query matches; 0 means not yet counted, which makes the next
     * load count them.
     */
    int total = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_favorite);
        findView();
        getData();
        setTvCountFavorite();
    }

    private void findView() {
        findViewById(R.id.img_button_back).setOnClickListener(this);
        findViewById(R.id.imv_search_topbar).setOnClickListener(this);
        tvCountFavorite = (TextView) findViewById(R.id.tv_count_favorite);
        tvStatus = (TextView) findViewById(R.id.tv_status);
        edtSearch = (EditText) findViewById(R.id.edt_search);
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Resetting to 0 makes the next load count matches for the new keyword instead of
                // keeping the old total.
                total = 0;
                keyword = s.toString();
                search();
            }

            @Override
            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        lvSong = (EndlessListView) findViewById(R.id.lv_song);
        addFavoriteAdapter = new AddFavoriteAdapter(AddFavoriteActivity.this, listSong);
        addFavoriteAdapter.setiAddFavoriteAdapterListener(AddFavoriteActivity.this);
        lvSong.setAdapter(addFavoriteAdapter);
        lvSong.setOnLoadMoreListener(AddFavoriteActivity.this);
        // Hides the keyboard on any touch of the list; returning false leaves the touch to the
        // list, so it still scrolls and takes taps.
        lvSong.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                //Hide soft keyboard
                if (getCurrentFocus() != null)
                    imm.hideSoftInputFromWindow(AddFavoriteActivity.this.getCurrentFocus().getWindowToken(), 0);
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_button_back:
                finish();
                break;
            case R.id.imv_search_topbar:
                // Clearing the text fires onTextChanged, which empties the list and reloads all
                // songs.
                edtSearch.setText("");
                break;

            default:
                break;
        }
    }

    @Override
    public void onClickSong(Song song) {
        DbConnectionUserSong dbConnectionUserSong = new DbConnectionUserSong(
                AddFavoriteActivity.this);
        // A song already in favorites is ignored, so a second tap never adds it twice or changes
        // the count.
        if (!dbConnectionUserSong.checkExitSong(song)) {
            dbConnectionUserSong.addToFavoriteSong(song);
            // Redraws the rows, then rereads the favorite count from the database.
            addFavoriteAdapter.notifyDataSetChanged();
            setTvCountFavorite();
        }
    }

    @Override
    public void onLoadMore() {
        getData();
    }

    private void getData() {
        // Cancelling the running load keeps two tasks from appending pages to the same list; a
        // cancelled task drops its result in onPostExecute.
        if (getDataTask != null) {
            getDataTask.cancel(true);
            getDataTask = null;
        }
        getDataTask = new GetDataTask();
        getDataTask.execute();
    }

    private void search() {
        // Clearing first makes the new load read from offset 0.
        listSong.clear();
        addFavoriteAdapter.notifyDataSetChanged();
        getData();
    }

    private class GetDataTask extends AsyncTask<Void, Void, List<Song>> {
        // A count made here is kept only if this load is not cancelled.
        int count = -1;

        /**
         * The 200 ms pause lets quick keystrokes cancel this task before it queries, and a
         * cancelled task returns null. The page starts at listSong.size() and asks for
         * SIZE_QUERY_DEFAULT songs.
         */
        @Override
        protected List<Song> doInBackground(Void... params) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
            List<Song> listTemp = null;
            if (!isCancelled()) {
                DbConnectionSongBook dbConnection = new DbConnectionSongBook(
                        AddFavoriteActivity.this);
                if (keyword != null && keyword.length() != 0) { // search
                    listTemp = dbConnection.searchSong(keyword, listSong.size(), IDatabaseConstants.SIZE_QUERY_DEFAULT);
                    // Counting only while total is 0 means the count is taken once per query, on
                    // its first page.
                    if (total == 0) {
                        count = dbConnection.countSearchSong(keyword);
                    }
                } else { // get all
                    listTemp = dbConnection.loadAllSongs(listSong.size(), IDatabaseConstants.SIZE_QUERY_DEFAULT);
                    if (total == 0) {
                        count = dbConnection.countSong();
                    }
                }
            }
            return listTemp;
        }

        @Override
        protected void onPostExecute(List<Song> result) {
            if (result != null) {
                if (!isCancelled()) {
                    super.onPostExecute(result);
                    // count stays -1 on later pages, so total keeps the value from the first page.
                    if (count >= 0) {
                        total = count;
                    }
                    listSong.addAll(result);
                    // Example: with total 45 and pages of 20, the list holds 20, then 40, then 45
                    // songs, and only the third load marks it ended. An empty list also ends it.
                    lvSong.setEnded(
                            listSong == null
                                    || listSong.size() == 0
                                    || listSong.size() >= total
                    );
                    lvSong.onLoadMoreComplete();
                    addFavoriteAdapter.notifyDataSetChanged();
                    // The no-results message appears only when the list is empty and the
                    // first-open flag is not 1; otherwise the status line is hidden.
                    if (listSong.size() <= 0 && App.getInstance().getIsFirstTimeOpenApp() != 1) {
                        setTextStatus(getString(R.string.no_data_search_song));
                    } else {
                        setTextStatusInVi();
                    }
                }
            }
        }
    }

    /**
     * Posts to the UI thread, so it can be called from any thread.
     */
    public void setTextStatus(final String text) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvStatus.setText(text);
                tvStatus.setVisibility(View.VISIBLE);
            }
        });
    }

    public void setTextStatusInVi() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvStatus.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Reads the count from the favorites table on each call, so it reflects songs just added.
     */
    private void setTvCountFavorite() {
        DbConnectionUserSong dbConnection = new DbConnectionUserSong(AddFavoriteActivity.this);
        int count = dbConnection.countFavoriteSong();
        tvCountFavorite.setText(count + "");
    }
}
