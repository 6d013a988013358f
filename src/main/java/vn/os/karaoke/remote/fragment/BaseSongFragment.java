package vn.os.karaoke.remote.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;

import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.adapter.ListSongAdapter;
import vn.os.karaoke.remote.manager.SocketManagerV2;
import vn.os.karaoke.remote.model.Song;
import vn.os.karaoke.remote.view.EndlessListView;
import vn.os.karaoke.remote.vn.sm.lib.XUtil;

/**
 * Paged song list shared by the song screens. A subclass loads its pages in getData(), appending
 * to listSongs, whose size is the next offset. A row tap selects the song on the box, and the
 * row's arrow opens the host's song option panel through BaseSongFragmentCallBack.
 */
public abstract class BaseSongFragment extends Fragment implements EndlessListView.OnLoadMoreListener,
        ListSongAdapter.ListSongAdapterCallBack {

    EndlessListView listViewSong;
    // Created here, not in findView, because a search updates the list of a tab that has no view.
    ArrayList<Song> listSongs = new ArrayList<>();
    ListSongAdapter songAdapter;
    TextView tvStatus;
    // Stays null until the first search, so a search tab starts empty.
    String keyword;
    boolean isLoadingData = false;
    BaseSongFragmentCallBack baseSongFragmentCallBack;

    BroadcastReceiver networkStateRefreshData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshData();
        }
    };

    BroadcastReceiver syncData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onSyncData();
        }
    };

    /**
     * The song book was synced: reload from the first page.
     */
    protected void onSyncData() {
        listSongs.clear();
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
        getData();
    }

    public abstract void getData();

    /**
     * Repaints the rows, for example after the play queue or a download changed.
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

    /**
     * Starts a new list: the next getData() loads the first page for this keyword.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        listSongs.clear();
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof BaseSongFragmentCallBack) {
            baseSongFragmentCallBack = (BaseSongFragmentCallBack) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        baseSongFragmentCallBack = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XUtil.registerEventListener(getActivity(), networkStateRefreshData, "refresh_data");
        XUtil.registerEventListener(getActivity(), syncData, "reload_data");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_base_song, container, false);
        findView(view);
        return view;
    }

    public void findView(View view) {
        tvStatus = (TextView) view.findViewById(R.id.tv_status);
        listSongs = new ArrayList<>();
        songAdapter = new ListSongAdapter(getActivity(), listSongs, this);
        listViewSong = (EndlessListView) view.findViewById(R.id.lv_base_song);
        listViewSong.setOnLoadMoreListener(this);
        listViewSong.setAdapter(songAdapter);
        listViewSong.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Song song = listSongs.get(i);
                // USB songs are selected by their index on the stick, song book songs by id.
                if (song.getType() == 3) {
                    SocketManagerV2.getInstance().sendRequestControlBox(getActivity(), (short) 102, "1," + song.getId());
                } else {
                    SocketManagerV2.getInstance().sendRequestControlBox(getActivity(), (short) 8, 0, String.valueOf(song.getId()));
                }
            }
        });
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

    /**
     * The first page is loaded once the view exists.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getData();
    }

    @Override
    public void onLoadMore() {
        getData();
    }

    @Override
    public void onImgRightClick(int position) {
        if (baseSongFragmentCallBack != null && position < listSongs.size()) {
            baseSongFragmentCallBack.onShowSongOption(listSongs.get(position));
        }
    }

    /**
     * Posts to the UI thread, so background code may call it.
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
        XUtil.unregisterEventListener(getActivity(), networkStateRefreshData);
        XUtil.unregisterEventListener(getActivity(), syncData);
        super.onDestroy();
    }

    public interface BaseSongFragmentCallBack {
        void onShowSongOption(Song song);
    }
}
