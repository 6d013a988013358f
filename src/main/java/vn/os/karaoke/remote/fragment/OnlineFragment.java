/*
 * Entry screen with three tappable rows that open the YouTube, SoundCloud and MixCloud screens
 * through the host MainActivity. The root layout is hidden while App reports
 * getIsFirstTimeOpenApp() as 1. This visibility is set when the view is built and set again
 * whenever a "reload_data" event arrives.
 */
package vn.os.karaoke.remote.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.main.App;
import vn.os.karaoke.remote.main.MainActivity;
import vn.os.karaoke.remote.vn.sm.lib.XUtil;

public class OnlineFragment extends Fragment implements View.OnClickListener {
    LinearLayout llYoutube, llSoundCloud,llMixCloud, llRoot;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_online, container, false);
        findView(view);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so the receiver lives as long as
        // the fragment instance.
        XUtil.registerEventListener(getActivity(), syncData, "reload_data");
    }

    @Override
    public void onDestroy() {
        XUtil.unregisterEventListener(getActivity(), syncData);
        super.onDestroy();
    }

    public void findView(View view) {
        llRoot = (LinearLayout) view.findViewById(R.id.ll_root);
        // Same visibility rule as onSyncData: 1 hides the whole screen, and any other value shows
        // it.
        if (App.getInstance().getIsFirstTimeOpenApp() == 1) {
            llRoot.setVisibility(View.GONE);
        } else {
            llRoot.setVisibility(View.VISIBLE);
        }

        llYoutube = (LinearLayout) view.findViewById(R.id.ll_youtube);
        llYoutube.setOnClickListener(this);
        llSoundCloud = (LinearLayout) view.findViewById(R.id.ll_soundcloud);
        llSoundCloud.setOnClickListener(this);
        llMixCloud = (LinearLayout) view.findViewById(R.id.ll_mixcloud);
        llMixCloud.setOnClickListener(this);
        // The MixCloud row is forced visible whatever the layout declares.
        llMixCloud.setVisibility(View.VISIBLE);
    }

    /**
     * Receives the "reload_data" event registered in onCreate and reapplies the first-open
     * visibility rule.
     */
    BroadcastReceiver syncData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onSyncData();
        }
    };

    protected void onSyncData() {
        if (App.getInstance().getIsFirstTimeOpenApp() == 1) {
            llRoot.setVisibility(View.GONE);
        } else {
            llRoot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Each cast requires the host activity to be MainActivity; any other host would throw
        // ClassCastException.
        switch (view.getId()) {
            case R.id.ll_youtube:
                ((MainActivity) getActivity()).gotoFragYoutube();
                break;
            case R.id.ll_soundcloud:
                ((MainActivity) getActivity()).gotoFragSoundCloud();
                break;
            case R.id.ll_mixcloud:
                ((MainActivity) getActivity()).gotoFragMixCloud();
                break;
        }
    }
}
