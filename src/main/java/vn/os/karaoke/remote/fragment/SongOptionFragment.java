/*
 * A popup for one song that sends select or priority requests for it to the box, and closes itself
 * through the host activity. setSongSelect must be called before the view is created, since
 * onCreateView fills in the name, singer and select label from songSelect. The host activity must
 * implement SongOptionFragmentCallBack: onAttach casts the activity to it and onDetach drops it.
 * selectSong and prioritySong build their requests from the song type and
 * Global.versionCodeKaraBox, then send them through SocketManagerV2.
 */
package vn.os.karaoke.remote.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONArray;

import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.main.App;
import vn.os.karaoke.remote.main.Global;
import vn.os.karaoke.remote.manager.SocketManagerV2;
import vn.os.karaoke.remote.model.Song;
import vn.os.karaoke.remote.model.SongPlay;

public class SongOptionFragment extends Fragment implements View.OnClickListener {
    /**
     * Must be set through setSongSelect before onCreateView, which reads it at once.
     */
    Song songSelect;
    LinearLayout llPriority;
    LinearLayout llSelect;
    TextView tvMenuSongName;
    TextView tvMenuSingerName;
    TextView tvSelectSong;
    SongOptionFragmentCallBack songOptionFragmentCallBack;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_song_option, container, false);
        findView(view);
        setDataSong();
        return view;
    }

    void findView(View view) {
        RelativeLayout rlSongOption = (RelativeLayout) view.findViewById(R.id.rl_song_option);
        // A click on rl_song_option closes the popup, just as iv_close_popup does.
        rlSongOption.setOnClickListener(this);
        view.findViewById(R.id.iv_close_popup).setOnClickListener(this);
        tvMenuSongName = (TextView) view.findViewById(R.id.tv_menu_song_name);
        tvMenuSingerName = (TextView) view.findViewById(R.id.tv_menu_singer_name);
        llSelect = (LinearLayout) view.findViewById(R.id.ll_menu_option_select);
        llPriority = (LinearLayout) view.findViewById(R.id.ll_menu_option_priority);
        llSelect.setOnClickListener(this);
        llPriority.setOnClickListener(this);
        tvSelectSong = (TextView) view.findViewById(R.id.tv_select_song);
    }

    private void setDataSong() {
        tvMenuSongName.setText(songSelect.getName());
        tvMenuSingerName.setText(songSelect.getSingerName());
        tvSelectSong.setText(R.string.text_select_song);
        // Offer "unselect" when the song is already in the play queue
        if (Global.playQueue != null && Global.playQueue.size() > 0) {
            for (SongPlay songPlay : Global.playQueue) {
                if (songPlay.getType() == 1 && songPlay.getId() == songSelect.getId() && songSelect.getType() == 1) {
                    tvSelectSong.setText(R.string.text_unselect_song);
                } else if ((songPlay.getType() == 2 || songPlay.getType() == 8) && songPlay.getId2().equals(songSelect.getId2())) {
                    tvSelectSong.setText(R.string.text_unselect_song);
                } else if (songPlay.getType() == 3 && songSelect.getType() == 3
                        && songSelect.getId() == songPlay.getId()) {
                    tvSelectSong.setText(R.string.text_unselect_song);
                }
            }
        }
    }

    public void setSongSelect(Song song) {
        songSelect = song;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both views fall through to the same close call.
            case R.id.rl_song_option:
            case R.id.iv_close_popup:
                songOptionFragmentCallBack.onCloseSongOptionFragment();
                break;
            case R.id.ll_menu_option_select:
                selectSong();
                break;
            case R.id.ll_menu_option_priority:
                // Priority closes the popup here, while selectSong closes it itself.
                prioritySong();
                songOptionFragmentCallBack.onCloseSongOptionFragment();
                break;
        }
    }

    /**
     * On boxes with version code 46 or above, any song type goes as one JSON array with command 6.
     * The array holds type, id, name, link, id2 and singer, with a null field sent as "". Older
     * boxes handle only type 3, sent as command 102 with "2,<id>", and type 1, sent as command 6
     * with the id. Other types send nothing.
     */
    private void prioritySong() {
        if (Global.versionCodeKaraBox >= 46) {
            JSONArray data = new JSONArray();
            data.put(songSelect.getType());
            data.put(songSelect.getId());
            data.put(songSelect.getName());
            data.put(songSelect.getLink() == null ? "" : songSelect.getLink());
            data.put(songSelect.getId2() == null ? "" : songSelect.getId2());
            data.put(songSelect.getSingerName() == null ? "" : songSelect.getSingerName());
            SocketManagerV2.getInstance().sendRequestControlBox(getActivity(), (short) 6, data.toString());
        } else {
            if (songSelect.getType() == 3) {
                String data = "2," + songSelect.getId();
                SocketManagerV2.getInstance().sendRequestControlBox(getActivity(), (short) 102, data);
            } else if (songSelect.getType() == 1) {
                SocketManagerV2.getInstance().sendRequestControlBox(getActivity(), (short) 6, 0, String.valueOf(songSelect.getId()));
            }
        }
    }

    void selectSong() {
        // Uses the same type-to-request mapping as the row tap in SelectedFragment; a type 2 or 8
        // song sends nothing to a box below version code 63.
        if (songSelect.getType() == 1) {
            SocketManagerV2.getInstance().sendRequestControlBox(getActivity(), (short) 8, 0, String.valueOf(songSelect.getId()));
        } else if (songSelect.getType() == 2 || songSelect.getType() == 8) {
            if (Global.versionCodeKaraBox >= 63) {
                JSONArray data = new JSONArray();
                data.put(2);
                data.put(0);
                data.put(songSelect.getName());
                data.put("");
                data.put(songSelect.getId2());
                data.put("YOUTUBE");
                SocketManagerV2.getInstance().sendRequestControlBox(getActivity(), (short) 8, data.toString());
            }
        } else if (songSelect.getType() == 3) {
            String data = "1," + songSelect.getId();
            SocketManagerV2.getInstance().sendRequestControlBox(getActivity(), (short) 102, data);
        }
        // Closes the popup even when no request was sent.
        songOptionFragmentCallBack.onCloseSongOptionFragment();
        // Two analytics events are sent with the same name and id, under different actions.
        App.getInstance().sendEvent("Song", "Select song", songSelect.getName(), songSelect.getId());
        App.getInstance().sendEvent("Song", "Select menu", songSelect.getName(), songSelect.getId());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement SongOptionFragmentCallBack.
        songOptionFragmentCallBack = (SongOptionFragmentCallBack) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        songOptionFragmentCallBack = null;
    }

    /**
     * Of the two callbacks, only onCloseSongOptionFragment is invoked by this class.
     */
    public interface SongOptionFragmentCallBack {
        void onCloseSongOptionFragment();

        void onUpdateFavorite();
    }
}
