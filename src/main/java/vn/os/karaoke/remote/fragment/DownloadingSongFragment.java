/*
 * Lists the songs currently in the download queue and keeps that list current when broadcast
 * events arrive. onCreate registers one receiver per event name. getData starts a GetDataTask that
 * reads the queue's song ids off the main thread and loads their Song rows from the song-book
 * database. onPostExecute then rebuilds the adapter's list in queue order and shows or hides the
 * status text. The isLoadingData flag is shared between getData, the task and refreshData, so a
 * plain redraw is skipped while a reload is in flight.
 */
package vn.os.karaoke.remote.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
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
import java.util.Set;

import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.adapter.ListSongDownloadAdapter;
import vn.os.karaoke.remote.database.DbConnectionSongBook;
import vn.os.karaoke.remote.main.App;
import vn.os.karaoke.remote.main.Global;
import vn.os.karaoke.remote.manager.SocketManagerV2;
import vn.os.karaoke.remote.model.Song;
import vn.os.karaoke.remote.view.EndlessListView;
import vn.os.karaoke.remote.vn.sm.lib.XUtil;

public class DownloadingSongFragment extends Fragment implements EndlessListView.OnLoadMoreListener,
        ListSongDownloadAdapter.ListSongAdapterCallBack {

    EndlessListView listViewSong;
    /**
     * Raw database result, written on the background thread and read in onPostExecute. It is not
     * what the list view shows.
     */
    public ArrayList<Song> listDownloadingSongs = new ArrayList<>();
    /**
     * The adapter keeps a reference to this list, so onPostExecute clears and refills it in place
     * instead of assigning a new list.
     */
    ArrayList<Song> listSongs = new ArrayList<>();
    ListSongDownloadAdapter songAdapter;
    TextView tvStatus;
    private GetDataTask getDataTask;
    int total = 0;
    /**
     * Set true by getData and cleared only when onPostExecute reaches the non-null queue branch.
     * Until then refreshData returns early.
     */
    boolean isLoadingData = false;

    BroadcastReceiver networkStateConnectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onConnected();
        }
    };

    BroadcastReceiver networkStateDisonnectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onDisconnect();
        }
    };

    BroadcastReceiver networkStateRefreshData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshData();
        }
    };

    /**
     * Both "reload_data" and "reload_data_downloading" end in getData. "refresh_data" only redraws
     * the current rows.
     */
    BroadcastReceiver syncData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onSyncData();
        }
    };

    BroadcastReceiver reloadData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadData();
        }
    };

    protected void onSyncData() {
        getData();
    }

    /**
     * Empty hooks, protected so a subclass can react to the box connecting or disconnecting.
     */
    protected void onDisconnect() {
    }

    protected void onConnected() {
    }

    /**
     * Only repaints the existing rows, and does so on the UI thread. It is skipped while loading
     * because listSongs is about to be rebuilt, and it is also skipped when the fragment is not
     * added and resumed.
     */
    public void refreshData() {
        if (isLoadingData) {
            return;
        }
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

    public void reloadData() {
        getData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each event name is bound to one receiver on the activity. All five are unregistered in
        // onDestroy.
        XUtil.registerEventListener(getActivity(), networkStateConnectedReceiver, "connect_to_box");
        XUtil.registerEventListener(getActivity(), networkStateDisonnectedReceiver, "disconnect_to_box");
        XUtil.registerEventListener(getActivity(), networkStateRefreshData, "refresh_data");
        XUtil.registerEventListener(getActivity(), syncData, "reload_data");
        XUtil.registerEventListener(getActivity(), reloadData, "reload_data_downloading");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_base_song, container, false);
        findView(view);
        return view;
    }

    public void findView(View view) {
        // A fresh list and adapter are made each time the view is inflated, so the adapter never
        // points at a list from an earlier view.
        listSongs = new ArrayList<>();
        songAdapter = new ListSongDownloadAdapter(getActivity(), listSongs, this);
        tvStatus = (TextView) view.findViewById(R.id.tv_status);
        listViewSong = (EndlessListView) view.findViewById(R.id.lv_base_song);
        listViewSong.setOnLoadMoreListener(this);
        listViewSong.setAdapter(songAdapter);
        // Touching the list hides the soft keyboard. Returning false leaves the event for the
        // list, so scrolling and clicks still work.
        listViewSong.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getActivity() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (getActivity().getCurrentFocus() != null) {
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load runs here because the task needs getActivity() to open the database.
        getData();
    }

    public void getData() {
        isLoadingData = true;
        // A running task is cancelled before a new one starts. cancel(true) interrupts its sleep,
        // and its isCancelled checks then stop it from touching listDownloadingSongs or listSongs.
        if (getDataTask != null && getDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            getDataTask.cancel(true);
            getDataTask = null;
        }
        getDataTask = new GetDataTask();
        getDataTask.execute();
    }

    public class GetDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Short delay before querying; an interrupt from cancel(true) ends it early and is
                // ignored here.
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }
            if (!isCancelled()) {
                if (getActivity() != null) {
                    if (Global.downloadQueue != null) {
                        DbConnectionSongBook dbConnection = new DbConnectionSongBook(getActivity());
                        ArrayList<Integer> queue = new ArrayList<>();
                        // The queue's keys are the song ids. They are copied into a list for the
                        // database query.
                        Set<Integer> keySet = Global.downloadQueue.keySet();
                        for (Integer key : keySet) {
                            queue.add(key);
                        }
                        listDownloadingSongs = dbConnection.getListSong(queue);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!isCancelled()) {
                if (isAdded()) {
                    listSongs.clear();
                    // For a non-null map the size test always holds, so this acts as a null check.
                    if (Global.downloadQueue != null && Global.downloadQueue.size() >= 0) {
                        Set<Integer> keySet = Global.downloadQueue.keySet();
                        // Output order follows the queue's key iteration, not the database order.
                        // For example, keys 5 then 9 with rows returned as [9, 5] gives [5, 9]. A
                        // key with no matching row adds nothing.
                        for (int key : keySet) {
                            for (Song song : listDownloadingSongs) {
                                if (song.getId() == key) {
                                    listSongs.add(song);
                                }
                            }
                        }
                        if (songAdapter != null) {
                            songAdapter.notifyDataSetChanged();
                            // The empty-list message appears only when no songs matched and the
                            // first-time-open flag is not 1. In every other case the status view
                            // is hidden.
                            if (!(listSongs.size() > 0) && !(App.getInstance().getIsFirstTimeOpenApp() == 1)) {
                                DownloadingSongFragment.this.setTextStatus(getString(R.string.no_data_downloading_songs));
                            } else {
                                DownloadingSongFragment.this.setTextStatusInVi();
                            }
                        }
                        isLoadingData = false;
                    }
                }
                super.onPostExecute(result);
            }

        }

    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onDeleteSongClick(Song song) {
        // Sends control command 100 to the box, with the song id as text. The local list is not
        // changed here.
        SocketManagerV2.getInstance().sendRequestControlBox(getActivity(), (short) 100, String.valueOf(song.getId()));
    }

    /**
     * Posts to the UI thread. Nothing happens if the fragment is no longer attached to an
     * activity.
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
    public void onDestroy() {
        XUtil.unregisterEventListener(getActivity(), networkStateConnectedReceiver);
        XUtil.unregisterEventListener(getActivity(), networkStateDisonnectedReceiver);
        XUtil.unregisterEventListener(getActivity(), networkStateRefreshData);
        XUtil.unregisterEventListener(getActivity(), syncData);
        XUtil.unregisterEventListener(getActivity(), reloadData);
        super.onDestroy();
    }
}
