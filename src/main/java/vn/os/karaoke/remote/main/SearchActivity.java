/*
 * Runs a search screen with two tabbed result lists, songs and singers, sharing the
 * frame_list_search frame. Every text change resets both fragments' totals and sends the query to
 * both, and shows a progress bar that either fragment's completion callback hides. switchFragment
 * swaps the visible tab and keeps searchSongFragment and searchSingerFragment pointing at the live
 * instances, so onCreate must call it for both tags before it wires their callbacks. A song option
 * panel slides into the separate frame_song_option frame and is closed by swapping in a
 * transparent fragment. Broadcast events refresh song results, restore tab styling on connect and
 * close the screen on disconnect.
 */
package vn.os.karaoke.remote.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.fragment.BaseSongFragment;
import vn.os.karaoke.remote.fragment.SearchSingerFragment;
import vn.os.karaoke.remote.fragment.SearchSongFragment;
import vn.os.karaoke.remote.fragment.SongOptionFragment;
import vn.os.karaoke.remote.fragment.TransparentFragment;
import vn.os.karaoke.remote.model.Song;
import vn.os.karaoke.remote.utils.DialogConnect;
import vn.os.karaoke.remote.vn.sm.lib.XUtil;

public class SearchActivity extends BaseActivity implements View.OnClickListener, BaseSongFragment.BaseSongFragmentCallBack, SongOptionFragment.SongOptionFragmentCallBack,
        DialogConnect.DialogConnectListener {
    /**
     * Both fragment fields stay null until switchFragment has run for their tag, and they are
     * reassigned whenever the fragment manager returns an existing fragment for that tag.
     */
    SearchSongFragment searchSongFragment;
    SearchSingerFragment searchSingerFragment;
    EditText edtSearch;
    Fragment fragment;
    RelativeLayout rlTabSinger, rlTabSong;
    /**
     * Tag of the tab last passed to switchFragment; a second request for the same tag does
     * nothing.
     */
    String currentTag;
    ProgressBar prgLoading;
    public static String TAG_TAB_SEARCH_SONG = "search song";
    public static String TAG_TAB_SEARCH_SINGER = "search singer";

    private SongOptionFragment fragmentSongOption;
    String TAG_SONG_OPTION = "song option";
    String TAG_TRANSPARENT_FRAGMENT = "transparent fragment";
    FrameLayout frameLayout;
    private TransparentFragment transparentFragment;
    /**
     * Both flags are cleared on every text change; no other shown code reads them.
     */
    boolean isLoadSong = false;
    boolean isLoadSinger = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        findView();

        // Create both tab fragments, ending on the selected one
        Bundle bd = getIntent().getBundleExtra("data");
        // The tab that should end up visible is switched to last, and the other tab is still
        // created first, so both fragment fields are non-null before the callbacks below are set.
        // For example, tag "search singer" creates the song fragment, then the singer fragment,
        // which stays on screen.
        if (bd != null && bd.containsKey("tag")) {
            String tag = bd.getString("tag");
            if (tag.equals(TAG_TAB_SEARCH_SINGER)) {
                rlTabSong.setBackgroundResource(R.drawable.tab_search_normal);
                rlTabSinger.setBackgroundResource(R.drawable.tab_search_active);
                switchFragment(TAG_TAB_SEARCH_SONG);
                switchFragment(TAG_TAB_SEARCH_SINGER);
            } else {
                rlTabSong.setBackgroundResource(R.drawable.tab_search_active);
                rlTabSinger.setBackgroundResource(R.drawable.tab_search_normal);
                switchFragment(TAG_TAB_SEARCH_SINGER);
                switchFragment(TAG_TAB_SEARCH_SONG);
            }
        } else {
            rlTabSong.setBackgroundResource(R.drawable.tab_search_active);
            rlTabSinger.setBackgroundResource(R.drawable.tab_search_normal);
            switchFragment(TAG_TAB_SEARCH_SINGER);
            switchFragment(TAG_TAB_SEARCH_SONG);
        }

        // Either completion callback hides the single shared progress bar, so it disappears when
        // the first of the two searches finishes.
        searchSongFragment.setSearchSongCallBack(new SearchSongFragment.ISearchSong() {

            @Override
            public void onSearchSongComplete() {
                prgLoading.setVisibility(View.INVISIBLE);
            }
        });

        searchSingerFragment.setSearchSingerCallBack(new SearchSingerFragment.ISearchSinger() {

            @Override
            public void onSearchSingerComplete() {
                prgLoading.setVisibility(View.INVISIBLE);
            }
        });

        // These three receivers stay registered for the life of the activity and are removed in
        // onDestroy.
        XUtil.registerEventListener(this, networkStateRefreshData, "refresh_song_search");
        XUtil.registerEventListener(this, brConnect, "connect_to_box");
        XUtil.registerEventListener(this, brDisconnect, "disconnect_to_box");

        App.getInstance().sendSreenName("Search");
    }

    private void findView() {
        frameLayout = (FrameLayout) findViewById(R.id.frame_list_search);
        prgLoading = (ProgressBar) findViewById(R.id.progressBarSearch);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.imv_search_topbar).setOnClickListener(this);
        edtSearch = (EditText) findViewById(R.id.edt_search);
        // The watcher is attached before the tab fragments exist, but it only dereferences them
        // when the text changes, which comes after onCreate has created both.
        edtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both lists are searched on each keystroke, not just the visible tab, so
                // switching tabs shows results that are already loading or loaded. Totals are
                // reset first so each fragment starts counting the new query from zero.
                isLoadSong = false;
                isLoadSinger = false;
                prgLoading.setVisibility(View.VISIBLE);
                searchSongFragment.resetTotal();
                searchSongFragment.search(s.toString());
                searchSingerFragment.resetTotal();
                searchSingerFragment.search(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        rlTabSong = (RelativeLayout) findViewById(R.id.rl_tab_search_song);
        rlTabSong.setOnClickListener(this);

        rlTabSinger = (RelativeLayout) findViewById(R.id.rl_tab_search_singer);
        rlTabSinger.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.imv_search_topbar:
                // Clearing the text fires onTextChanged, so both lists are searched again with an
                // empty query and the progress bar is shown.
                edtSearch.setText("");
                break;

            case R.id.tv_cancel:
                finish();
                break;
            case R.id.rl_tab_search_song:
                rlTabSong.setBackgroundResource(R.drawable.tab_search_active);
                rlTabSinger.setBackgroundResource(R.drawable.tab_search_normal);
                // If the song tab is already current, switchFragment returns without a transaction
                // and only the backgrounds are reapplied.
                switchFragment(TAG_TAB_SEARCH_SONG);
                break;
            case R.id.rl_tab_search_singer:
                rlTabSong.setBackgroundResource(R.drawable.tab_search_normal);
                rlTabSinger.setBackgroundResource(R.drawable.tab_search_active);
                switchFragment(TAG_TAB_SEARCH_SINGER);
                break;
            default:
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Looks up a fragment by tag and reuses it if found, updating the matching field; otherwise it
     * creates a new fragment for whichever of the two tags was given. The result replaces the
     * frame's contents under that tag and is added to the back stack, so each real tab change is
     * one more back stack entry. Any tag other than the two tab tags with no fragment found leaves
     * fragment null.
     */
    private void switchFragment(String tag) {
        if (currentTag == null || !currentTag.equals(tag)) {
            currentTag = tag;
            fragment = getSupportFragmentManager().findFragmentByTag(tag);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (fragment instanceof SearchSongFragment) {
                searchSongFragment = (SearchSongFragment) fragment;
            } else if (fragment instanceof SearchSingerFragment) {
                searchSingerFragment = (SearchSingerFragment) fragment;
            }
            if (fragment == null) {
                if (currentTag.equals(TAG_TAB_SEARCH_SONG)) {
                    searchSongFragment = new SearchSongFragment();
                    fragment = searchSongFragment;
                }
                if (currentTag.equals(TAG_TAB_SEARCH_SINGER)) {
                    searchSingerFragment = new SearchSingerFragment();
                    fragment = searchSingerFragment;
                }
            }
            transaction.replace(R.id.frame_list_search, fragment, tag);
            transaction.addToBackStack(tag);
            transaction.commit();
        }
    }

    // Refreshes the song results when a refresh event is broadcast
    BroadcastReceiver networkStateRefreshData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (searchSongFragment != null) {
                searchSongFragment.refreshData();
            }
        }
    };

    /**
     * Reapplies the active tab styling from currentTag and makes the result list visible again.
     */
    BroadcastReceiver brConnect = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUiConnect();
        }
    };

    /**
     * Closes the search screen as soon as the box disconnect event arrives.
     */
    BroadcastReceiver brDisconnect = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public void onDestroy() {
        // Receivers are removed before super.onDestroy so no event reaches this activity after it
        // is destroyed.
        XUtil.unregisterEventListener(this, networkStateRefreshData);
        XUtil.unregisterEventListener(this, brConnect);
        XUtil.unregisterEventListener(this, brDisconnect);
        super.onDestroy();
    }


    /**
     * Reuses the fragment already tagged "song option" if there is one, sets the chosen song on
     * it, then puts it in frame_song_option. The custom animations slide it up on entry and down
     * on exit, with none for back stack pops since this transaction is not added to the back
     * stack.
     */
    private void showSongOption(Song song) {
        fragmentSongOption = (SongOptionFragment) getSupportFragmentManager().findFragmentByTag(TAG_SONG_OPTION);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_open_from_bottom, R.anim.slide_close_to_bottom, 0, 0);
        if (fragmentSongOption == null) {
            fragmentSongOption = new SongOptionFragment();
        }
        fragmentSongOption.setSongSelect(song);
        transaction.replace(R.id.frame_song_option, fragmentSongOption, TAG_SONG_OPTION);
        transaction.commit();
    }

    /**
     * Closing does not remove the panel; it replaces it with a transparent fragment under its own
     * tag, so the slide-down exit animation plays and the frame keeps an empty occupant.
     */
    private void closeSongOption() {
        transparentFragment = (TransparentFragment) getSupportFragmentManager().findFragmentByTag(TAG_TRANSPARENT_FRAGMENT);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_open_from_bottom, R.anim.slide_close_to_bottom, 0, 0);
        if (transparentFragment == null) {
            transparentFragment = new TransparentFragment();
        }
        transaction.replace(R.id.frame_song_option, transparentFragment, TAG_TRANSPARENT_FRAGMENT);
        transaction.commit();
    }

    @Override
    public void onShowSongOption(Song song) {
        showSongOption(song);
    }

    @Override
    public void onCloseSongOptionFragment() {
        closeSongOption();
    }

    /**
     * Favorite changes need no reload on this screen, so the callback is left empty.
     */
    @Override
    public void onUpdateFavorite() {

    }

    /**
     * The tab to highlight comes from currentTag; if it matches neither tab constant, only the
     * list frame's visibility changes.
     */
    private void updateUiConnect() {
        frameLayout.setVisibility(View.VISIBLE);
        if (currentTag == TAG_TAB_SEARCH_SONG) {
            rlTabSong.setBackgroundResource(R.drawable.tab_search_active);
            rlTabSinger.setBackgroundResource(R.drawable.tab_search_normal);
        } else if (currentTag == TAG_TAB_SEARCH_SINGER) {
            rlTabSong.setBackgroundResource(R.drawable.tab_search_normal);
            rlTabSinger.setBackgroundResource(R.drawable.tab_search_active);
        }

    }

    /**
     * Hides the result list and shows both tabs in the deactivated style.
     */
    private void updateUiDisconnect() {
        frameLayout.setVisibility(View.GONE);
        rlTabSong.setBackgroundResource(R.drawable.tab_deactive);
        rlTabSinger.setBackgroundResource(R.drawable.tab_deactive);

    }

    @Override
    public void onClickConnectWifi() {

    }

    @Override
    public void onClickScanQrCode() {

    }
}
