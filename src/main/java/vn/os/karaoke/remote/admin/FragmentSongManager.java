/*
 * Lists songs from the local song book page by page, either every song in Order.HOTHIT order or
 * those matching a keyword, and lets the user act on one song on the karaoke box. GetDataTask asks
 * for the page that starts at the number of rows already loaded and appends it. EndlessListView
 * calls onLoadMore for further pages until the loaded count reaches total. search resets the
 * keyword, rows and total and loads again. From the adapter, a song can be added to the box's
 * autoplay list with request 29, confirmed through a static SocketManagerV2 handler, or deleted
 * from the box with request 40, each after a getSongLocal check.
 */
package vn.os.karaoke.remote.admin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.adapter.ListSongAdminAdapter;
import vn.os.karaoke.remote.database.DbConnectionSongBook;
import vn.os.karaoke.remote.database.IDatabaseConstants;
import vn.os.karaoke.remote.manager.SocketManagerV2;
import vn.os.karaoke.remote.model.Song;
import vn.os.karaoke.remote.utils.AlertDialogUtils;
import vn.os.karaoke.remote.utils.IOnDialogAdminListener;
import vn.os.karaoke.remote.utils.ToastUtils;
import vn.os.karaoke.remote.view.EndlessListView;
import vn.os.karaoke.remote.vn.sm.lib.XUtil;

public class FragmentSongManager extends Fragment implements
        EndlessListView.OnLoadMoreListener, ListSongAdminAdapter.ListSongAdminAdapterCallBack {

    EndlessListView listViewSong;
    ListSongAdminAdapter songAdapter;
    TextView tvStatus;
    /**
     * Backing list shared with songAdapter. Its size is the offset of the next page, so it is
     * cleared only when the query changes.
     */
    ArrayList<Song> listSongs = new ArrayList<Song>();


    /**
     * The Class GetDataTask.
     */
    private class GetDataTask extends AsyncTask<Void, Void, List<Song>> {

        /**
         * Worker-thread query. With a keyword it searches; otherwise it takes every song in
         * Order.HOTHIT order. In both cases it asks for SIZE_QUERY_DEFAULT rows from offset
         * listSongs.size(), so with pages of 20 and 40 rows loaded, the next call asks for rows 40
         * to 59. It returns null without an activity or when cancelled during the pause.
         */
        @Override
        protected List<Song> doInBackground(Void... params) {
            List<Song> result = null;
            if (getActivity() != null) {

                try {
                    // A cancel(true) from search interrupts this pause. The exception is ignored
                    // and the check below ends the task.
                    Thread.sleep(200);

                } catch (InterruptedException e) {
                }
                if (isCancelled()) {
                    return result;
                }
                DbConnectionSongBook dbConnection = new DbConnectionSongBook(
                        getActivity());

                if (keyword != null && !keyword.equals("")) {
                    songs = dbConnection.searchSong(keyword, listSongs.size(), IDatabaseConstants.SIZE_QUERY_DEFAULT);
                    // The count runs only while total is still 0, that is, on a query's first
                    // page. search and resetTotal set total back to 0, so a new query is counted
                    // again.
                    if (total <= 0) {
                        total = dbConnection.countSearchSong(keyword);
                    }
                } else {
                    songs = dbConnection.getSongs(null, -1, -1, -1, -1, IDatabaseConstants.Order.HOTHIT, listSongs.size(),
                            IDatabaseConstants.SIZE_QUERY_DEFAULT);

                    if (total <= 0) {
                        total = dbConnection.countSong();
                    }
                }
                result = songs;
            }

            return result;
        }

        @Override
        protected void onPostExecute(List<Song> result) {
            // A null or cancelled result adds nothing, so a superseded query never appends its
            // page.
            if (result == null || isCancelled()) {
                return;
            }

            super.onPostExecute(result);
            if (isAdded()) {
                listSongs.addAll(result);
                // Loading stops once the loaded count reaches total. For example, with total 45
                // and pages of 20, the third load brings the count to 45 and ends it. An empty
                // list also ends it.
                listViewSong.setEnded(listSongs == null || listSongs.size() == 0 || listSongs.size() >= total);
                listViewSong.onLoadMoreComplete();
                songAdapter.notifyDataSetChanged();
                if (listSongs.size() > 0) {
                    setTextStatusInVi();
                } else {
                    setTextStatus(getString(R.string.no_data_search_song));
                }

            }
        }
    }

    boolean isLoadingData = false;
    int total = 0;
    /**
     * Page most recently returned by the query; set on the worker thread and passed back as the
     * task result.
     */
    ArrayList<Song> songs = new ArrayList<Song>();

    /**
     * The get data task.
     */
    private GetDataTask getDataTask;
    /**
     * Search text. Null or empty selects the unfiltered listing.
     */
    public String keyword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater
                .inflate(R.layout.frag_base_song, container, false);
        findView(mView);

        // Any reply other than null or "0" shows the success toast; null or "0" shows the failure
        // toast. Replies that arrive while the fragment has no activity or is hidden are ignored.
        SocketManagerV2.onReceiveAdminAddAutoPlay = new SocketManagerV2.OnReceiveAdminAddAutoPlay() {
            @Override
            public void onAddAutoPlay(String result) {
                if (getActivity() == null || !isVisible()) {
                    return;
                }
                if (result != null && !result.equals("0")) {
                    ToastUtils.showInUIThread(getActivity(), getString(R.string.set_save_autoplay_success));

                } else {
                    ToastUtils.showInUIThread(getActivity(), getString(R.string.set_save_autoplay_fail));

                }
            }
        };
        XUtil.registerEventListener(getActivity(),
                networkStateRefreshData, "refresh_data");

        return mView;
    }

    public void findView(View mView) {
        listSongs = new ArrayList<Song>();
        songAdapter = new ListSongAdminAdapter(getActivity(), listSongs);
        songAdapter.setListSongAdminAdapterCallBack(this);
        tvStatus = (TextView) mView.findViewById(R.id.tv_status);
        tvStatus.setTextColor(Color.BLACK);
        tvStatus.setShadowLayer(0, 0, 0, Color.argb(0, 0, 0, 0));
        listViewSong = (EndlessListView) mView
                .findViewById(R.id.lv_base_song);
        // Makes this fragment the list's load-more listener, which fetches the next page.
        listViewSong.setOnLoadMoreListener(this);
        listViewSong.setAdapter(songAdapter);
        // Hides the soft keyboard on touch when a view has focus. Returning false leaves the touch
        // to the list.
        listViewSong.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getActivity() != null) {
                    final InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    if (getActivity().getCurrentFocus() != null) {
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                                        .getWindowToken(),
                                0);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Handles the refresh_data event by redrawing the current rows without a new query.
     */
    BroadcastReceiver networkStateRefreshData = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {
            refreshData();

        }
    };

    /**
     * Refresh data.
     */
    public void refreshData() {

        // Skipped unless the fragment is attached and resumed. The redraw runs on the main thread.
        if (getActivity() != null && isAdded() && isResumed()) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (songAdapter != null) {
                        songAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Clearing the rows restarts the next page offset at 0. total is left alone, which is why
     * search zeroes it separately.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        listSongs.clear();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first page loads once the activity exists, with keyword unset, so the unfiltered
        // listing appears first.
        getData();
    }

    public void getData() {

        // Starts a query for the page after the rows already loaded.
        getDataTask = new GetDataTask();
        getDataTask.execute();
    }

    /**
     * Keyword, rows and total are reset first, so the new task counts the new query and starts at
     * offset 0. The pending task is cancelled before the new one starts, so its page is never
     * appended.
     */
    public void search(String keyword) {
        setKeyword(keyword);
        total = 0;
        if (getDataTask != null) {
            getDataTask.cancel(true);
            getDataTask = null;
        }
        getData();
    }

    /**
     * Adapter callback. When getSongLocal gives 0 for the song, only an informational dialog with
     * no-op buttons appears and nothing is sent; otherwise the id goes to addSongAutoPlay.
     */
    @Override
    public void onAutoplay(final Song song) {
        DbConnectionSongBook dbConnectionSongBook = new DbConnectionSongBook(getActivity());
        if (dbConnectionSongBook.getSongLocal(song.getId()) == 0) {
            AlertDialogUtils.showDialogAdmin(getActivity(), getString(R.string.download_before_add_auto_play), false, new IOnDialogAdminListener() {
                @Override
                public void onClickOk() {

                }

                @Override
                public void onClickCancel() {

                }
            });
        } else {
            addSongAutoPlay(song.getId());
        }
    }

    public void addSongAutoPlay(int id) {

        // Sends request 29 with the song id as text. The result arrives through the handler set in
        // onCreateView.
        SocketManagerV2.getInstance().sendRequestControlBox(getActivity(),
                (short) 29, 0, String.valueOf(id));
    }

    /**
     * When getSongLocal gives 0, a dialog says the song is removed and nothing is sent. Otherwise
     * a confirmation dialog appears, and only its OK button sends the delete.
     */
    @Override
    public void onDeleteFile(final Song song) {
        DbConnectionSongBook dbConnectionSongBook = new DbConnectionSongBook(getActivity());
        if(dbConnectionSongBook.getSongLocal(song.getId()) == 0){
            AlertDialogUtils.showDialogAdmin(getActivity(), getString(R.string.song_removed), false, new IOnDialogAdminListener() {
                @Override
                public void onClickOk() {
                }

                @Override
                public void onClickCancel() {

                }
            });
        }else {
            AlertDialogUtils.showDialogAdmin(getActivity(), getString(R.string.dialog_confirm_delete_song_on_hdd), true, new IOnDialogAdminListener() {
                @Override
                public void onClickOk() {
                   deleteSongFromKaraokeBox(song);
                }

                @Override
                public void onClickCancel() {

                }
            });
        }
    }

    /**
     * Sends request 40 with the song id. No reply handler is installed for it here, so the rows
     * are not changed by this call.
     */
    public void deleteSongFromKaraokeBox(Song song) {

        SocketManagerV2.getInstance().sendRequestControlBox(getActivity(),
                (short) 40, 0, String.valueOf(song.getId()));
    }

    public void resetTotal() {
        // Forces the next query to recount its total.
        total = 0;
    }

    @Override
    public void onLoadMore() {
        // Fetches the next page; the offset comes from the rows already loaded.
        getData();
    }
    /**
     * Shows the status text on the UI thread. Does nothing without an activity.
     */
    public void setTextStatus(final String text) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    tvStatus.setText(text);
                    tvStatus.setVisibility(View.VISIBLE);
                }
            });
        }

    }

    /**
     * Hides the status line on the UI thread once rows exist.
     */
    public void setTextStatusInVi() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    tvStatus.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView.
        XUtil.unregisterEventListener(getActivity(), networkStateRefreshData);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The add-autoplay reply handler is the only static handler this fragment installs, so it
        // is the only one cleared.
        SocketManagerV2.onReceiveAdminAddAutoPlay = null;
    }
}
