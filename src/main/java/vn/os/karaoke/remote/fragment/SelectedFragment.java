/*
 * Shows the songs currently in the box's play queue (Global.playQueue) as a list and lets a tap
 * remove one of them through a control request sent with SocketManagerV2. getData and refreshData
 * both start a GetDataTask. Its background step rebuilds the songs field from the queue: type 1
 * entries come from the song book database, type 3 entries from Global.usbSongQueue, and type 2
 * and 8 entries are built from the queue entry itself. onPostExecute then copies songs into
 * listSongs and attaches a new adapter. Only the task in getDataTask is kept, and onPause cancels
 * it.
 */
package vn.os.karaoke.remote.fragment;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;

import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.adapter.ListSongAdapter;
import vn.os.karaoke.remote.database.DbConnectionSongBook;
import vn.os.karaoke.remote.main.App;
import vn.os.karaoke.remote.main.Global;
import vn.os.karaoke.remote.manager.SocketManagerV2;
import vn.os.karaoke.remote.model.Song;
import vn.os.karaoke.remote.model.SongPlay;
import vn.os.karaoke.remote.utils.AlertDialogUtils;
import vn.os.karaoke.remote.utils.IOnDialogClickListener;
import vn.os.karaoke.remote.view.EndlessListView;

public class SelectedFragment extends BaseSongFragment {
    private GetDataTask getDataTask;
    ArrayList<Song> songs = new ArrayList<>();

    /**
     * Empties both lists before loading, so the old rows disappear at once.
     */
    @Override
    public void getData() {
        listSongs.clear();
        songs.clear();
        // A load still pending is replaced and adds nothing.
        if (getDataTask != null) {
            getDataTask.cancel(true);
        }
        getDataTask = new GetDataTask();
        getDataTask.execute();
    }

    /**
     * Unlike getData, leaves listSongs and songs untouched, so the current rows stay on screen
     * until onPostExecute replaces them.
     */
    @Override
    public void refreshData() {
        if (getDataTask != null) {
            getDataTask.cancel(true);
        }
        getDataTask = new GetDataTask();
        getDataTask.execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling the task means AsyncTask runs onCancelled instead of onPostExecute, so a
        // paused fragment's list is not rewritten.
        if (getDataTask != null) {
            getDataTask.cancel(true);
            getDataTask = null;
        }
    }

    @Override
    public void findView(View view) {
        listSongs = new ArrayList<>();
        songAdapter = new ListSongAdapter(getActivity(), listSongs, this);
        tvStatus = (TextView) view.findViewById(R.id.tv_status);
        listViewSong = (EndlessListView) view.findViewById(R.id.lv_base_song);
        listViewSong.setAdapter(songAdapter);
        // The whole queue is loaded at once, so the list is marked ended and never asks for more
        // rows.
        listViewSong.setEnded(true);
        listViewSong.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Ignores positions outside listSongs, which getData empties before the reload
                // finishes.
                if (i >= 0 && i < listSongs.size()) {
                    final Song song = listSongs.get(i);
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Skips the dialog once the fragment is no longer shown, because
                                // building it needs resources and an attached activity.
                                if (SelectedFragment.this.isVisible()) {
                                    String content = String.format(getResources().getString(R.string.message_dialog_delete_song_now_playing), song.getName());
                                    AlertDialogUtils.showInfoDialog(getActivity(), content, true, new IOnDialogClickListener() {

                                        @Override
                                        public void onClickOk() {
                                            // Remove the song from the box's play queue
                                            if (song.getType() == 1) {
                                                SocketManagerV2.getInstance().sendRequestControlBox(getActivity(), (short) 8,
                                                        0, String.valueOf(song.getId()));
                                            } else if (song.getType() == 2 || song.getType() == 8) {
                                                if (Global.versionCodeKaraBox >= 63) {
                                                    // Six slots in a fixed order: 2, 0, name, empty
                                                    // string, id2, "YOUTUBE". This is the same layout
                                                    // that selectSong in SongOptionFragment sends.
                                                    JSONArray data = new JSONArray();
                                                    data.put(2);
                                                    data.put(0);
                                                    data.put(song.getName());
                                                    data.put("");
                                                    data.put(song.getId2());
                                                    data.put("YOUTUBE");
                                                    SocketManagerV2.getInstance().sendRequestControlBox(getActivity(), (short) 8, data.toString());
                                                }
                                            } else if (song.getType() == 3) {
                                                // For example, id 42 gives the text "1,42".
                                                String data = "1," + song.getId();
                                                SocketManagerV2.getInstance().sendRequestControlBox(getActivity(), (short) 102, data);
                                            }
                                        }

                                        @Override
                                        public void onClickCancel() {
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    private class GetDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // Does nothing when the fragment has no activity, since the database helper needs a
            // context.
            if (getActivity() != null) {
                isLoadingData = true;
                songs.clear();
                DbConnectionSongBook dbConnection = new DbConnectionSongBook(getActivity());
                if (Global.playQueue != null) {
                    // Gathers the ids of every type 1 queue entry so the database is queried once,
                    // not once per song.
                    ArrayList<Integer> listId = new ArrayList<>();
                    for (SongPlay songPlay : Global.playQueue) {
                        if (songPlay.getType() == 1) {
                            listId.add(songPlay.getId());
                        }
                    }
                    // This local list hides the songs field; rows for the screen are added through
                    // SelectedFragment.this.songs.
                    ArrayList<Song> songs = dbConnection.getListSong(listId);
                    if (Global.playQueue != null && Global.playQueue.size() > 0) {
                        // Walks the queue in order, so the list follows queue order. A queue entry
                        // adds one row for each matching song, so an id queued twice shows twice,
                        // and an id with no match adds nothing.
                        for (SongPlay songPlay : Global.playQueue) {
                            if (songPlay.getType() == 3) {
                                for (Song song : Global.usbSongQueue) {
                                    if (song.getId() == songPlay.getId()) {
                                        // Sets the type on the shared usbSongQueue object itself,
                                        // so the tap handler picks the type 3 command for it.
                                        song.setType(3);
                                        SelectedFragment.this.songs.add(song);
                                    }
                                }
                            } else if (songPlay.getType() == 1) {
                                for (Song song : songs) {
                                    if (song.getId() == songPlay.getId()) {
                                        SelectedFragment.this.songs.add(song);
                                    }
                                }
                            } else if (songPlay.getType() == 2 || songPlay.getType() == 8) {
                                // Type 2 and 8 entries have no database row. The Song is built
                                // from the queue fields, and id2 is what the tap handler later
                                // sends.
                                Song song = new Song();
                                song.setId(songPlay.getId());
                                song.setType(songPlay.getType());
                                song.setLink("");
                                song.setId2(songPlay.getId2());
                                if (songPlay.getName() != null) {
                                    song.setName(songPlay.getName());
                                } else {
                                    song.setName("UNKNOW");
                                }
                                // Copies the singer name only when it is non-empty; otherwise the
                                // Song keeps its own default.
                                if (songPlay.getSingerName() != null && songPlay.getSingerName().length() > 0) {
                                    song.setSingerName(songPlay.getSingerName());
                                }
                                SelectedFragment.this.songs.add(song);
                            }
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // onPostExecute runs on the UI thread; the isAdded check keeps getString and
            // getActivity from being used on a detached fragment.
            if (isAdded()) {
                listSongs.clear();
                listSongs.addAll(songs);
                // The adapter and load-more listener are rebuilt on every load, and the list is
                // marked ended again after onLoadMoreComplete.
                songAdapter = new ListSongAdapter(getActivity(), listSongs, SelectedFragment.this);
                listViewSong.setOnLoadMoreListener(SelectedFragment.this);
                listViewSong.setAdapter(songAdapter);
                listViewSong.onLoadMoreComplete();
                listViewSong.setEnded(true);
                songAdapter.notifyDataSetChanged();
                // The empty-queue message is shown only when the list is empty and
                // getIsFirstTimeOpenApp is not 1. Otherwise setTextStatusInVi sets the status.
                if (listSongs.size() <= 0 && App.getInstance().getIsFirstTimeOpenApp() != 1) {
                    setTextStatus(getString(R.string.no_data_nowplaying));
                } else {
                    setTextStatusInVi();
                }
            }
        }
    }
}
