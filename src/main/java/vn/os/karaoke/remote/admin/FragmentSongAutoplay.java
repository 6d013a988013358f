/*
 * Shows the autoplay song list held by the karaoke box and lets the user remove entries from it.
 * On each resume, request 28 goes out through SocketManagerV2. The reply is a '|'-separated string
 * of song ids, which is split into listSongBox; GetDataTask then looks those ids up in the local
 * song book off the main thread, replaces listSongs and refreshes the adapter. Removing a row
 * sends request 30, and the delete reply handler asks for the whole list again. Both reply
 * handlers are static fields on SocketManagerV2, so they are set here and cleared in onDestroy.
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
import vn.os.karaoke.remote.adapter.ListSongAutoPlayAdapter;
import vn.os.karaoke.remote.database.DbConnectionSongBook;
import vn.os.karaoke.remote.manager.SocketManagerV2;
import vn.os.karaoke.remote.model.Song;
import vn.os.karaoke.remote.view.EndlessListView;
import vn.os.karaoke.remote.vn.sm.lib.XUtil;

public class FragmentSongAutoplay extends Fragment implements
        ListSongAutoPlayAdapter.ListSongAutoplayAdapterCallBack {
    EndlessListView listViewSong;
    ListSongAutoPlayAdapter songAdapter;
    TextView tvStatus;
    /**
     * Backing list shared with songAdapter. findView creates the instance the adapter is built on,
     * and later loads only clear and refill that same instance, so the adapter keeps showing it.
     */
    ArrayList<Song> listSongs = new ArrayList<Song>();

    /**
     * The Class GetDataTask.
     */
    private class GetDataTask extends AsyncTask<Void, Void, List<Song>> {

        /**
         * Runs on a worker thread. After a 200 ms pause it checks for cancellation, then resolves
         * the ids in listSongBox to songs through getSongListId. It returns null when there is no
         * activity or the task was cancelled, and onPostExecute treats null as no new rows.
         */
        @Override
        protected List<Song> doInBackground(Void... params) {
            List<Song> result = null;
            if (getActivity() != null) {

                try {
                    // The pause lets getData cancel this task when replies arrive close together.
                    // cancel(true) interrupts the sleep, the exception is ignored, and the check
                    // below ends the task.
                    Thread.sleep(200);

                } catch (InterruptedException e) {
                }
                if (isCancelled()) {
                    return result;
                }
                if (listSongBox != null || !listSongBox.equals("")) {
                    DbConnectionSongBook dbConnectionSong = new DbConnectionSongBook(
                            getActivity());
                    result = dbConnectionSong.getSongListId(listSongBox);
                }
            }

            return result;
        }

        /**
         * Runs on the main thread. A null result keeps the rows already shown and only finishes
         * the loading state and sets the status text, while a list result replaces the rows.
         */
        @Override
        protected void onPostExecute(List<Song> result) {
            if (isCancelled()) {
                return;
            }

            if (result == null) {
                songAdapter.notifyDataSetChanged();
                listViewSong.onLoadMoreComplete();
                if (listSongs.size() > 0) {
                    setTextStatusInVi();
                } else {
                    setTextStatus(getString(R.string.no_data_autoplay_songs));
                }
            } else {
                super.onPostExecute(result);
                // getString and the views need the fragment attached, and it may have been
                // detached while the lookup ran.
                if (isAdded()) {
                    // Starts from empty so that a repeated reply replaces the rows instead of
                    // appending to them. The list is changed here, on the main thread.
                    listSongs.clear();
                    listSongs.addAll(result);
                    // In this class total only ever holds 0, from its initial value and
                    // resetTotal, so size >= total always holds and the list is marked as ended
                    // after every load.
                    listViewSong.setEnded(listSongs == null || listSongs.size() == 0 || listSongs.size() >= total);
                    listViewSong.onLoadMoreComplete();
                    songAdapter.notifyDataSetChanged();
                    if (listSongs.size() > 0) {
                        setTextStatusInVi();
                    } else {
                        setTextStatus(getString(R.string.no_data_autoplay_songs));
                    }

                }
            }
        }
    }

    /**
     * Song ids from the latest autoplay reply after splitting; read by GetDataTask on the worker
     * thread.
     */
    protected String[] listSongBox;

    boolean isLoadingData = false;
    int total = 0;
    ArrayList<Song> songs = new ArrayList<Song>();

    /**
     * The get data task.
     */
    private GetDataTask getDataTask;



    /**
     * Inflates the shared song-list layout, installs the delete-reply handler and registers the
     * refresh_data receiver. The handler is cleared in onDestroy and the receiver is unregistered
     * in onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater
                .inflate(R.layout.frag_base_song, container, false);
        findView(mView);

        // A delete reply, whatever its text, triggers a full reload so the rows match the box.
        SocketManagerV2.onReceiveAdminDeleteAutoPlay = new SocketManagerV2.OnReceiveAdminDeleteAutoPlay() {
            @Override
            public void onDeleteAutoPlay(String result) {
                getAutoplaySongs();

            }
        };
        XUtil.registerEventListener(getActivity(),
                networkStateRefreshData, "refresh_data");

        return mView;
    }

    /**
     * Builds a fresh backing list and adapter, registers this fragment as the adapter's delete
     * callback, and shows the status text in black with no shadow.
     */
    public void findView(View mView) {
        listSongs = new ArrayList<Song>();
        songAdapter = new ListSongAutoPlayAdapter(getActivity(), listSongs);
        songAdapter.setListSongAutoAdapterCallBack(this);
        tvStatus = (TextView) mView.findViewById(R.id.tv_status);
        tvStatus.setTextColor(Color.BLACK);
        tvStatus.setShadowLayer(0, 0, 0, Color.argb(0, 0, 0, 0));
        listViewSong = (EndlessListView) mView
                .findViewById(R.id.lv_base_song);
        listViewSong.setAdapter(songAdapter);
        // Hides the soft keyboard when the list is touched while a view has focus. Returning false
        // lets the list still handle the touch.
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

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume shows changes made on the box while this screen was hidden.
        getAutoplaySongs();


    }

    /**
     * Replaces the static autoplay-reply handler before sending request 28, so the answer has a
     * target. A reply that arrives while the fragment has no activity or is not visible is
     * dropped.
     */
    private void getAutoplaySongs() {
        SocketManagerV2.onReceiveAdminAutoPlay = new SocketManagerV2.OnReceiveAdminAutoPlay() {
            @Override
            public void onGetAutoPlay(String result) {
                if (getActivity() == null || !isVisible()) {
                    return;
                }
                // split takes a regular expression, so '|' has to be escaped. For example, '
                // 12|7|305' is trimmed and split into 12, 7 and 305.
                String songCodes = result.trim();
                try {
                    listSongBox = songCodes.split("\\|");
                    getData();
                } catch (Exception e) {
                }


            }
        };
        SocketManagerV2.getInstance().sendRequestControlBox(getActivity(),
                (short) 28);
    }

    /**
     * Handles the refresh_data event. It only redraws the current rows and does not ask the box
     * again.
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

        // Skipped unless the fragment is attached and resumed. runOnUiThread keeps the redraw on
        // the main thread, whichever thread calls in.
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
     * Clearing both static handlers stops SocketManagerV2 from calling into this fragment once it
     * is gone. Cancelling the pending lookup means its result is never delivered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        SocketManagerV2.onReceiveAdminDeleteAutoPlay = null;
        SocketManagerV2.onReceiveAdminAutoPlay = null;
        if (getDataTask != null) {
            getDataTask.cancel(true);
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView.
        XUtil.unregisterEventListener(getActivity(), networkStateRefreshData);
        super.onDestroyView();
    }

    /**
     * Called by the autoplay reply handler each time a new id list arrives.
     */
    public void getData() {
        // A load still pending is replaced and adds nothing.
        if (getDataTask != null) {
            getDataTask.cancel(true);
        }
        getDataTask = new GetDataTask();
        getDataTask.execute();
    }

    @Override
    public void onDelete(Song song) {
        // Adapter callback: passes only the song's id on.
        deleteSongAutoPlay(song.getId());
    }

    /**
     * Sends request 30 with the id as text. The rows change only when the delete reply reaches the
     * handler set in onCreateView.
     */
    public void deleteSongAutoPlay(int id) {
        SocketManagerV2.getInstance().sendRequestControlBox(getActivity(),
                (short) 30, 0, String.valueOf(id));
    }

    public void resetTotal() {
        total = 0;
    }

    /**
     * Shows the status line with the text on the UI thread. Does nothing without an activity.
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
     * Hides the status line when there are rows. Like setTextStatus, it does nothing without an
     * activity.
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

}
