/*
 * Runs the home screen and connects the box's socket to the rest of the app. onCreate builds the
 * views and opens the singer tab, then registers the activity as the SocketManagerV2 listener and
 * opens the socket when a box IP is stored, then starts the keepSocket loop. The socket callbacks
 * run on socket threads. They post to the UI thread, where they write the shared Global state
 * (connection flag, volume, play queue, download queue, USB songs) and broadcast named events
 * through XUtil; the song fragments and the other screens repaint on those events.
 * Global.isConnectedKaraBox is set true only by onReceivePing, set false by onCloseSocket and by
 * the UI-thread check in onReceivePing, and updateConnectView shows its value. onDestroy stops the
 * loop and removes the listener.
 */
package vn.os.karaoke.remote.main;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.database.DbConnectionSongBook;
import vn.os.karaoke.remote.fragment.BaseSongFragment;
import vn.os.karaoke.remote.fragment.HomeSingerFragment;
import vn.os.karaoke.remote.fragment.MenuLeftFragment;
import vn.os.karaoke.remote.fragment.MixCloudFragment;
import vn.os.karaoke.remote.fragment.OnlineFragment;
import vn.os.karaoke.remote.fragment.SelectedFragment;
import vn.os.karaoke.remote.fragment.SongOptionFragment;
import vn.os.karaoke.remote.fragment.SoundCloudFragment;
import vn.os.karaoke.remote.fragment.TopFragment;
import vn.os.karaoke.remote.fragment.TransparentFragment;
import vn.os.karaoke.remote.fragment.YoutubeFragment;
import vn.os.karaoke.remote.manager.SocketManagerV2;
import vn.os.karaoke.remote.manager.SyncDb;
import vn.os.karaoke.remote.model.Category;
import vn.os.karaoke.remote.model.Song;
import vn.os.karaoke.remote.model.SongPlay;
import vn.os.karaoke.remote.model.SongState;
import vn.os.karaoke.remote.utils.AlertDialogUtils;
import vn.os.karaoke.remote.utils.Connect_Type;
import vn.os.karaoke.remote.utils.DialogConnect;
import vn.os.karaoke.remote.utils.DialogUpdateDataFirst;
import vn.os.karaoke.remote.utils.IOnDialogClickListener;
import vn.os.karaoke.remote.utils.SharedPreferencesUtils;
import vn.os.karaoke.remote.utils.ToastUtils;
import vn.os.karaoke.remote.vn.sm.lib.XUtil;

/**
 * Home screen. It hosts the tabs (singers, top songs, the box's queue, online music and the
 * categories), the left menu, the bottom playback bar and the song option panel. It is also the one
 * listener of the box connection: it keeps the socket open to the stored box address, keeps the box
 * state in Global and turns what the box sends into the app's events.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,
        SocketManagerV2.ISocketManagerV2Interface, BaseSongFragment.BaseSongFragmentCallBack,
        SongOptionFragment.SongOptionFragmentCallBack, DialogConnect.DialogConnectListener {

    /**
     * Every 5 s the socket is reopened if nothing came from the box for 7.5 s, and a heartbeat is
     * sent while connected.
     */
    private static final long KEEP_SOCKET_INTERVAL = 5 * 1000;

    /**
     * Opened by the menu button; closed by closeLeftMenu and by Back, which tries the drawer
     * first.
     */
    DrawerLayout drawerLayout;
    MenuLeftFragment menuLeftFragment;
    /**
     * Replaced by a new instance each time the singer tab opens; showFilterSinger sends the filter
     * choice to it.
     */
    HomeSingerFragment homeSingerFragment;
    /**
     * The fragment shown in frame_main, or null while the category list is shown; searchOnline and
     * refreshOnlineList pick what to call by its type.
     */
    Fragment currentFragment;
    TextView tvTabSinger, tvTabTop, tvTabSelected, tvTabOnline, tvTabCategory;
    View frameMain, llOnlineSearch;
    EditText edtOnlineSearch;
    ListView lvCategory;
    /**
     * Categories first, then languages, as read by loadCategories.
     */
    ArrayList<Category> listCategory = new ArrayList<>();
    /**
     * The rows of the category list, always one longer than listCategory because row 0 is the
     * collection title, so row i shows listCategory.get(i - 1).
     */
    ArrayList<String> listCategoryName = new ArrayList<>();
    ArrayAdapter<String> categoryAdapter;

    ImageView btnBottomRefresh, btnBottomNoLyric, btnBottomPlay, btnBottomNext, btnBottomConnect, btnBottomVolume;
    TextView tvVolume;
    LinearLayout llVolume;
    ImageView buttonVolumeUp, buttonVolumeDown;
    /**
     * A new Timer is made on each volume action so the hide delay starts again from the last tap.
     */
    private Timer timerCloseVolumeControl;
    public DialogConnect dialogConnect;
    DialogUpdateDataFirst dialogUpdateDataFirst;
    /**
     * Created on the main thread in onCreate, so keepSocket runs on the UI thread.
     */
    private Handler handlerKeepSocket;

    /**
     * The tags let showSongOption and closeSongOption find a fragment that is already added and
     * reuse it, instead of adding a second copy.
     */
    private SongOptionFragment fragmentSongOption;
    String TAG_SONG_OPTION = "song option";
    String TAG_TRANSPARENT_FRAGMENT = "transparent fragment";
    private TransparentFragment transparentFragment;

    /**
     * After a sync of the song book the category list is read again.
     */
    BroadcastReceiver brReloadData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When the list is hidden it is not read now: showTab reads it again each time the
            // category tab opens.
            if (lvCategory.getVisibility() == View.VISIBLE) {
                loadCategories();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fragments are not restored: the screen builds its own each time, also after the
        // language popup recreates it.
        super.onCreate(null);
        // findView must run before showTab, because showTab sets the backgrounds of the tab views
        // it looks up.
        setContentView(R.layout.activity_main);
        findView();

        menuLeftFragment = new MenuLeftFragment();
        // The left menu lives in its own frame and is never replaced; updateConnectView and the
        // sync callbacks reach it through menuLeftFragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_menu_left, menuLeftFragment).commit();
        // Starting on the singer tab also sets homeSingerFragment before any filter popup can use
        // it.
        showTab(tvTabSinger);

        dialogConnect = new DialogConnect(this, android.R.style.Theme_Dialog);
        dialogConnect.setDialogConnectListener(this);
        // Removed again in onDestroy.
        XUtil.registerEventListener(this, brReloadData, "reload_data");

        // Nothing received from the box is dispatched until this listener is set.
        SocketManagerV2.getInstance().setISocketManagerV2Interface(this);
        // With no stored IP nothing is opened here; the connect dialog and the box scan lead to a
        // connection later.
        if (App.getInstance().getIp() != null) {
            SocketManagerV2.getInstance().openSocket();
        }
        handlerKeepSocket = new Handler();
        // The first run comes after one interval; keepSocket then posts itself again.
        handlerKeepSocket.postDelayed(keepSocket, KEEP_SOCKET_INTERVAL);

        // When the connection already exists, for example after the language popup recreates the
        // screen, onReceivePing sees no change and does not offer the first sync, so it is offered
        // here.
        if (Global.isConnectedKaraBox) {
            showDialogUpdateDataFirst();
        }
    }

    /**
     * Looks up the views and sets their listeners; the activity itself handles most clicks in
     * onClick.
     */
    private void findView() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        findViewById(R.id.rl_btn_menu).setOnClickListener(this);
        findViewById(R.id.rl_btn_search).setOnClickListener(this);

        tvTabSinger = (TextView) findViewById(R.id.tv_tab_singer);
        tvTabTop = (TextView) findViewById(R.id.tv_tab_top);
        tvTabSelected = (TextView) findViewById(R.id.tv_tab_selected);
        tvTabOnline = (TextView) findViewById(R.id.tv_tab_online);
        tvTabCategory = (TextView) findViewById(R.id.tv_tab_category);
        tvTabSinger.setOnClickListener(this);
        tvTabTop.setOnClickListener(this);
        tvTabSelected.setOnClickListener(this);
        tvTabOnline.setOnClickListener(this);
        tvTabCategory.setOnClickListener(this);

        frameMain = findViewById(R.id.frame_main);
        llOnlineSearch = findViewById(R.id.ll_online_search);
        findViewById(R.id.btn_online_back).setOnClickListener(this);
        findViewById(R.id.btn_online_search).setOnClickListener(this);
        edtOnlineSearch = (EditText) findViewById(R.id.edt_online_search);
        edtOnlineSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search key does the same as the search button.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchOnline();
                    return true;
                }
                return false;
            }
        });

        // The first row is the favourites collection, then the categories and the languages.
        lvCategory = (ListView) findViewById(R.id.lv_category);
        // The adapter reads listCategoryName directly, so loadCategories only refills that list
        // and calls notifyDataSetChanged.
        categoryAdapter = new ArrayAdapter<>(this, R.layout.item_main_category, R.id.tv_category_name, listCategoryName);
        lvCategory.setAdapter(categoryAdapter);
        lvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Bundle data = new Bundle();
                // Row 0 opens the song screen as type 2, with no category. Any other row opens
                // type 1 with its category; row 3, for example, passes listCategory.get(2).
                if (i == 0) {
                    data.putInt("type", 2);
                } else {
                    data.putInt("type", 1);
                    data.putSerializable("category", listCategory.get(i - 1));
                }
                Intent songIntent = new Intent(MainActivity.this, SongByActivity.class);
                // SongByActivity reads its arguments from the Bundle under "data", as the singer
                // grid's tap also does.
                songIntent.putExtra("data", data);
                startActivity(songIntent);
            }
        });

        btnBottomRefresh = (ImageView) findViewById(R.id.btn_bottom_refresh);
        btnBottomRefresh.setOnClickListener(this);
        btnBottomNoLyric = (ImageView) findViewById(R.id.btn_bottom_no_lyric);
        btnBottomNoLyric.setOnClickListener(this);
        btnBottomPlay = (ImageView) findViewById(R.id.btn_bottom_play);
        btnBottomPlay.setOnClickListener(this);
        btnBottomNext = (ImageView) findViewById(R.id.btn_bottom_next);
        btnBottomNext.setOnClickListener(this);
        btnBottomVolume = (ImageView) findViewById(R.id.btn_bottom_volume);
        btnBottomVolume.setOnClickListener(this);
        btnBottomConnect = (ImageView) findViewById(R.id.btn_bottom_connect);
        btnBottomConnect.setOnClickListener(this);

        llVolume = (LinearLayout) findViewById(R.id.ll_volume);
        buttonVolumeUp = (ImageView) findViewById(R.id.iv_button_volume_up);
        buttonVolumeDown = (ImageView) findViewById(R.id.iv_button_volume_down);
        tvVolume = (TextView) findViewById(R.id.tv_volume);
        buttonVolumeUp.setOnClickListener(this);
        buttonVolumeDown.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every id here is a view that findView gave this listener; a click on any other view does
        // nothing.
        switch (v.getId()) {
            case R.id.rl_btn_menu:
                drawerLayout.openDrawer(GravityCompat.START);
                break;
            case R.id.rl_btn_search:
                // From the singer tab the search opens on its singer tab.
                Intent searchIntent = new Intent(this, SearchActivity.class);
                // From any other tab the search opens without arguments.
                if (currentFragment instanceof HomeSingerFragment) {
                    Bundle data = new Bundle();
                    data.putString("tag", SearchActivity.TAG_TAB_SEARCH_SINGER);
                    searchIntent.putExtra("data", data);
                }
                startActivity(searchIntent);
                break;
            case R.id.tv_tab_singer:
            case R.id.tv_tab_top:
            case R.id.tv_tab_selected:
            case R.id.tv_tab_online:
            case R.id.tv_tab_category:
                showTab(v);
                break;
            case R.id.btn_online_back:
                showTab(tvTabOnline);
                break;
            case R.id.btn_online_search:
                searchOnline();
                break;
            case R.id.btn_bottom_connect:
                // Tapping while connected asks whether to disconnect. Tapping while not connected
                // opens the connect dialog.
                if (Global.isConnectedKaraBox) {
                    AlertDialogUtils.showInfoDialog(this, getString(R.string.ask_disconnect),
                            true, new IOnDialogClickListener() {

                                @Override
                                public void onClickOk() {
                                    // The flag is set before the socket closes; onReceivePing
                                    // clears it when the next connection starts.
                                    Global.disconnectByUser = true;
                                    SocketManagerV2.getInstance().closeSocket();
                                    // With the IP, the tablet IP and the network code cleared, the
                                    // next onCreate does not reopen the socket, and the next
                                    // connection needs the connect dialog.
                                    App.getInstance().setIp(null);
                                    App.getInstance().setTabletIp(null);
                                    App.getInstance().setNetworkCode(null);
                                    App.getInstance().sendEvent("Left Menu", "Click button", "Disconnect");
                                }

                                @Override
                                public void onClickCancel() {

                                }
                            });
                } else {
                    dialogConnect.show();
                }
                break;
            case R.id.btn_bottom_no_lyric:
                // Command 10 toggles the singer's vocal; the new state comes back through
                // onChangePlaybackInfo, which sets the button's image.
                SocketManagerV2.getInstance().sendRequestControlBox(MainActivity.this,
                        (short) 10);
                App.getInstance().sendEvent("Playback", "Click button", "Vocal Singer");
                break;
            case R.id.iv_button_volume_up:
                // Steps of 10 are clamped to 100: 95 becomes 100, and at 100 the value stays 100
                // but is still sent.
                if (Global.volume < 100) {
                    Global.volume = Math.min(100, Global.volume + 10);
                }
                // Command 4 carries the new volume as text. The box's next playback info
                // overwrites Global.volume with the value it actually applied.
                SocketManagerV2.getInstance().sendRequestControlBox(MainActivity.this,
                        (short) 4, 0,
                        String.valueOf(Global.volume));
                setupTimerCloseVolumeControl();
                break;
            case R.id.iv_button_volume_down:
                // Clamped at 0 the same way: 5 becomes 0.
                if (Global.volume > 0) {
                    Global.volume = Math.max(0, Global.volume - 10);
                }
                SocketManagerV2.getInstance().sendRequestControlBox(MainActivity.this,
                        (short) 4, 0,
                        String.valueOf(Global.volume));
                setupTimerCloseVolumeControl();
                break;
            case R.id.btn_bottom_volume:
                // A tap on the volume button while the panel shows hides it at once; only opening
                // the panel starts the 5 s auto-hide.
                if (llVolume.getVisibility() == View.VISIBLE) {
                    llVolume.setVisibility(View.INVISIBLE);
                } else {
                    llVolume.setVisibility(View.VISIBLE);
                    setupTimerCloseVolumeControl();
                }
                App.getInstance().sendEvent("Playback", "Click button", "Volume");
                break;
            case R.id.btn_bottom_refresh:
                // Each playback button sends its command (2, 1 or 3) with no body; the bar's
                // images change only when the box reports its new state.
                SocketManagerV2.getInstance().sendRequestControlBox(MainActivity.this,
                        (short) 2);
                App.getInstance().sendEvent("Playback", "Click button", "Replay");
                break;
            case R.id.btn_bottom_play:
                SocketManagerV2.getInstance().sendRequestControlBox(MainActivity.this,
                        (short) 1);
                App.getInstance().sendEvent("Playback", "Click button", "Play OR Pause");
                break;
            case R.id.btn_bottom_next:
                SocketManagerV2.getInstance().sendRequestControlBox(MainActivity.this,
                        (short) 3);
                App.getInstance().sendEvent("Playback", "Click button", "Next Song");
                break;
        }
    }

    //====================================================
    //        TABS
    //====================================================

    /**
     * Each tab gets a new fragment in frame_main. The category tab is the list in this layout.
     */
    private void showTab(View tab) {
        // All five tabs are reset before the chosen one is marked active, so exactly one looks
        // selected.
        tvTabSinger.setBackgroundResource(R.drawable.tab_search_normal);
        tvTabTop.setBackgroundResource(R.drawable.tab_search_normal);
        tvTabSelected.setBackgroundResource(R.drawable.tab_search_normal);
        tvTabOnline.setBackgroundResource(R.drawable.tab_search_normal);
        tvTabCategory.setBackgroundResource(R.drawable.tab_search_normal);
        tab.setBackgroundResource(R.drawable.tab_search_active);

        switch (tab.getId()) {
            case R.id.tv_tab_singer:
                // Every tab tap builds a new fragment, so tapping the active tab loads its list
                // again from the start.
                homeSingerFragment = new HomeSingerFragment();
                switchFragment(homeSingerFragment);
                break;
            case R.id.tv_tab_top:
                switchFragment(new TopFragment());
                break;
            case R.id.tv_tab_selected:
                switchFragment(new SelectedFragment());
                break;
            case R.id.tv_tab_online:
                switchFragment(new OnlineFragment());
                break;
            case R.id.tv_tab_category:
                // The category tab has no fragment. The shown one is removed and currentFragment
                // becomes null, so searchOnline and refreshOnlineList then do nothing.
                if (currentFragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(currentFragment).commit();
                    currentFragment = null;
                }
                llOnlineSearch.setVisibility(View.GONE);
                frameMain.setVisibility(View.GONE);
                lvCategory.setVisibility(View.VISIBLE);
                // Read from the database on every opening, so the list follows the last sync.
                loadCategories();
                break;
        }
    }

    private void switchFragment(Fragment fragment) {
        // Set before the transaction runs, because commit is asynchronous and searchOnline or
        // refreshOnlineList may check the type before the fragment is attached.
        currentFragment = fragment;
        lvCategory.setVisibility(View.GONE);
        frameMain.setVisibility(View.VISIBLE);
        // The search box belongs to the YouTube, SoundCloud and MixCloud lists.
        if (fragment instanceof YoutubeFragment || fragment instanceof SoundCloudFragment
                || fragment instanceof MixCloudFragment) {
            // The three online lists are reached through gotoFrag..., not through a tab, and share
            // the search bar; btn_online_back and Back return to the Online tab.
            llOnlineSearch.setVisibility(View.VISIBLE);
        } else {
            llOnlineSearch.setVisibility(View.GONE);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever frame_main held, so the category tab's earlier remove and this
        // call never leave two fragments stacked.
        transaction.replace(R.id.frame_main, fragment);
        transaction.commit();
    }

    private void loadCategories() {
        // A new connection object is made for each call.
        DbConnectionSongBook dbConnection = new DbConnectionSongBook(this);
        listCategory.clear();
        // Categories are added before languages; the click handler relies on this order only
        // through the shared index.
        listCategory.addAll(dbConnection.getCategoryByCategory());
        listCategory.addAll(dbConnection.getCategoryByLanguage());
        listCategoryName.clear();
        // The collection row is added first so every name stays one position ahead of its
        // category; with an empty database the list shows only this row.
        listCategoryName.add(getString(R.string.collection_title));
        for (Category category : listCategory) {
            listCategoryName.add(category.getName());
        }
        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * The online lists start with the text already typed in the search box.
     */
    public void gotoFragYoutube() {
        // The search text is handed over before the fragment is attached, so its first load uses
        // it.
        YoutubeFragment youtubeFragment = new YoutubeFragment();
        youtubeFragment.setTextSearch(edtOnlineSearch.getText().toString());
        switchFragment(youtubeFragment);
    }

    public void gotoFragSoundCloud() {
        SoundCloudFragment soundCloudFragment = new SoundCloudFragment();
        soundCloudFragment.setKeyword(edtOnlineSearch.getText().toString());
        switchFragment(soundCloudFragment);
    }

    public void gotoFragMixCloud() {
        MixCloudFragment mixCloudFragment = new MixCloudFragment();
        mixCloudFragment.setKeyword(edtOnlineSearch.getText().toString());
        switchFragment(mixCloudFragment);
    }

    private void searchOnline() {
        String keyword = edtOnlineSearch.getText().toString();
        // On the singer, top, queue and online tabs and the category list the search does nothing,
        // since none of them is one of these types.
        if (currentFragment instanceof YoutubeFragment) {
            ((YoutubeFragment) currentFragment).search(keyword);
        } else if (currentFragment instanceof SoundCloudFragment) {
            ((SoundCloudFragment) currentFragment).search(keyword);
        } else if (currentFragment instanceof MixCloudFragment) {
            ((MixCloudFragment) currentFragment).search(keyword);
        }
    }

    /**
     * The song lists repaint themselves on "refresh_data"; the online lists are repainted here.
     */
    private void refreshOnlineList() {
        // A fragment whose view does not exist yet, or the category list (null), has nothing to
        // repaint.
        if (currentFragment == null || currentFragment.getView() == null) {
            return;
        }
        if (currentFragment instanceof YoutubeFragment) {
            ((YoutubeFragment) currentFragment).refreshData();
        } else if (currentFragment instanceof SoundCloudFragment) {
            ((SoundCloudFragment) currentFragment).refreshData();
        } else if (currentFragment instanceof MixCloudFragment) {
            ((MixCloudFragment) currentFragment).refreshData();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the drawer first, then leaves an online search list for the Online tab, and
        // only then leaves the screen.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeLeftMenu();
        } else if (llOnlineSearch.getVisibility() == View.VISIBLE) {
            showTab(tvTabOnline);
        } else {
            super.onBackPressed();
        }
    }

    //====================================================
    //        LEFT MENU AND POPUPS
    //====================================================

    public void closeLeftMenu() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    public void showDialogConnect() {
        closeLeftMenu();
        dialogConnect.show();
    }

    /**
     * The sync started from the left menu reports to the menu.
     */
    public void regSyncDbCallBack() {
        // Replaces any callback set before, so the latest screen to call this gets the sync
        // reports.
        SyncDb.getInstance().setSyncDbCallBack(new SyncDb.SyncDbCallBack() {
            @Override
            public void onDownloadedDb() {
                menuLeftFragment.onHideDownloading();
                ToastUtils.showInUIThread(MainActivity.this, getString(R.string.sync_success));
                // "reload_data" makes the song and singer lists reload from their first page, and
                // brReloadData reloads the category list when it shows.
                XUtil.sendEvent(MainActivity.this, "reload_data");
            }

            @Override
            public void onUpdateProgressDb(int progress) {
                menuLeftFragment.updateProgress(progress);
            }

            @Override
            public void onDownloadDbError() {
                menuLeftFragment.onHideDownloading();
                ToastUtils.showInUIThread(MainActivity.this, getString(R.string.sync_fail));
            }

            @Override
            public void onNoIpDb() {
                // A missing database address is reported with the same failure message as a failed
                // download.
                menuLeftFragment.onHideDownloading();
                ToastUtils.showInUIThread(MainActivity.this, getString(R.string.sync_fail));
            }

            @Override
            public void onStorageNotEnough() {
                menuLeftFragment.onHideDownloading();
                ToastUtils.showInUIThread(MainActivity.this, getString(R.string.sync_not_enough_memory));
            }

            @Override
            public void onDownloading() {
                menuLeftFragment.showDownloading();
            }
        });
    }

    /**
     * The new language applies when the screen is created again.
     */
    public void showPopupLanguages() {
        final Dialog dialog = createPopup(R.layout.popup_language);
        View.OnClickListener onClickLanguage = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the English row gives "en"; any other view that has this listener gives
                // "vi".
                String language = v.getId() == R.id.rl_language_en ? "en" : "vi";
                dialog.dismiss();
                closeLeftMenu();
                // recreate runs only when the language changes. The new instance registers itself
                // as socket listener in its own onCreate, because onDestroy of this one removes
                // it.
                if (!language.equals(App.getInstance().getLanguage())) {
                    App.getInstance().setLanguage(language);
                    recreate();
                }
            }
        };
        dialog.findViewById(R.id.rl_language_vi).setOnClickListener(onClickLanguage);
        dialog.findViewById(R.id.rl_language_en).setOnClickListener(onClickLanguage);
        dialog.show();
    }

    public void showFilterSinger() {
        final Dialog dialog = createPopup(R.layout.popup_filter_singer);
        View.OnClickListener onClickFilter = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The id of the tapped row is passed as it is; fillSinger decides what each id
                // filters.
                homeSingerFragment.fillSinger(v.getId());
            }
        };
        dialog.findViewById(R.id.rl_fill_all).setOnClickListener(onClickFilter);
        dialog.findViewById(R.id.rl_fill_band).setOnClickListener(onClickFilter);
        dialog.findViewById(R.id.rl_fill_men).setOnClickListener(onClickFilter);
        dialog.findViewById(R.id.rl_fill_women).setOnClickListener(onClickFilter);
        dialog.show();
    }

    private Dialog createPopup(int layoutId) {
        Dialog dialog = new Dialog(this, android.R.style.Theme_Dialog);
        // The title feature must be requested before setContentView; the transparent window
        // background lets the layout's own shape show.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(layoutId);
        return dialog;
    }

    /**
     * Shown while the song book has never been synced; it needs the box, so it waits for a
     * connection.
     */
    private void showDialogUpdateDataFirst() {
        // The flag value 1 means the song book has not been synced yet. The isShowing check stops
        // a second dialog when both onCreate and a later connection call this.
        if (App.getInstance().getIsFirstTimeOpenApp() == 1
                && (dialogUpdateDataFirst == null || !dialogUpdateDataFirst.isShowing())) {
            dialogUpdateDataFirst = new DialogUpdateDataFirst();
            dialogUpdateDataFirst.createDialog(this);
            dialogUpdateDataFirst.show();
        }
    }

    //====================================================
    //        CONNECT
    //====================================================

    @Override
    public void onClickConnectWifi() {
        // As on the song screens: the stored box is dropped, then the box scan opens when the
        // Wi-Fi is connected (3334), or the system Wi-Fi settings (3333).
        connect_type = Connect_Type.ScanRoom;
        // Read from the application context, not the activity.
        WifiManager wifi = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // The stored box is dropped and the socket closed before any scan starts, so the old box
        // cannot stay connected while another one is chosen.
        App.getInstance().setIp(null);
        SocketManagerV2.getInstance().closeSocket();
        // The Wi-Fi must be both enabled and connected; otherwise the user is sent to the system
        // settings and onActivityResult continues from there.
        if (wifi.isWifiEnabled() && isWifiConnected()) {
            Intent intent = new Intent(this, ScanKaraokeBoxWifiActivity.class);
            startActivityForResult(intent, 3334);
        } else {
            startActivityForResult(new Intent("android.settings.WIFI_SETTINGS"), 3333);
        }
    }

    @Override
    public void onClickScanQrCode() {
        showScanQRCode();
    }

    private boolean isWifiConnected() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // False when the device reports no Wi-Fi network info at all.
        return mWifi != null && mWifi.isConnected();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the Wi-Fi settings on a connected Wi-Fi: go on to the box scan.
        if (requestCode == 3333 && isWifiConnected()) {
            startActivityForResult(new Intent(this, ScanKaraokeBoxWifiActivity.class), 3334);
        }
    }

    /**
     * While connected: reopens the socket when the box has gone quiet for 7.5 s (openSocket does
     * nothing otherwise), and sends the heartbeat (16). While not connected, the connect thread
     * of the last openSocket keeps trying on its own.
     */
    private Runnable keepSocket = new Runnable() {
        @Override
        public void run() {
            if (Global.isConnectedKaraBox) {
                SocketManagerV2.getInstance().openSocket();
                // Command 16 is the heartbeat; its reply reaches onReceivePing like every other
                // frame.
                SocketManagerV2.getInstance().sendRequestControlBox(MainActivity.this, (short) 16);
            }
            // Posted again on every run, connected or not, so the loop runs until onDestroy
            // removes it.
            handlerKeepSocket.postDelayed(keepSocket, KEEP_SOCKET_INTERVAL);
        }
    };

    private void updateConnectView() {
        if (Global.isConnectedKaraBox) {
            // The bottom bar button is always updated; the left menu only when its view exists.
            btnBottomConnect.setBackgroundResource(R.drawable.ic_wifi__bar_connected);
        } else {
            btnBottomConnect.setBackgroundResource(R.drawable.bg_button);
        }
        // The menu's view can be missing while its commit from onCreate is still pending; onResume
        // calls this again later.
        if (menuLeftFragment.getView() != null) {
            if (Global.isConnectedKaraBox) {
                // The text shows the IP that is stored for the box.
                menuLeftFragment.setTextConnect(getString(R.string.main_connected_to, App.getInstance().getIp()));
                menuLeftFragment.setImageConnect(R.drawable.ic_wifi__bar_connected);
            } else {
                menuLeftFragment.setTextConnect(getString(R.string.main_not_connected));
                menuLeftFragment.setImageConnect(R.drawable.shape_dot);
            }
        }
    }

    /**
     * Box info (66): its version decides the formats of 13 and 14 and where the online lists
     * search.
     */
    private SocketManagerV2.OnReceiveSystemInfo onReceiveSystemInfo = new SocketManagerV2.OnReceiveSystemInfo() {
        @Override
        public void onReceiveSystemInfo(String softWareName, String version, String buildDate, String hdd,
                                        String macAdress, String dbInfo, String volumeStep, String source,
                                        String hotSpotName) {
            try {
                // The whole text is trimmed first: " 12 " gives 12. A version that is not a number
                // skips the step parse as well and keeps both older values.
                Global.versionCodeKaraBox = Integer.parseInt(version.trim());
                // An empty step keeps the last known step.
                if (!volumeStep.isEmpty()) {
                    Global.volumeStep = Integer.parseInt(volumeStep.trim());
                }
            } catch (NumberFormatException ex) {
            }
            Global.mac = macAdress;
            Global.karaBoxSource = source;
            App.getInstance().setMac(macAdress);
            // The list request (13) is sent only after the version is stored, so its reply is read
            // in the version's format.
            SocketManagerV2.getInstance().sendRequestControlBox(MainActivity.this, (short) 13);
        }
    };

    //====================================================
    //        BOX LISTENER (socket threads)
    //====================================================

    /**
     * The box answers 54 with its own room code; it is compared with the code typed last.
     */
    @Override
    public void onVerifyCode(String code) {
        // The code typed last is kept in the settings under "key_network_code". When none is
        // stored, the box's code never matches and the wrong-code event is sent.
        String typedCode = SharedPreferencesUtils.getSetting(this, "key_network_code", null);
        if (code.trim().equals(typedCode)) {
            App.getInstance().setNetworkCode(typedCode);
            // The connect screens listening for these two events show the result.
            XUtil.sendEvent(this, "check_code_connect_true");
        } else {
            XUtil.sendEvent(this, "check_code_connect_wrong");
        }
    }

    /**
     * Every frame from the box comes here; the first one after a disconnect marks the connection.
     */
    @Override
    public void onReceivePing(int requestId) {
        // Only the first frame after a disconnect gets through; later frames return at once.
        if (!Global.isConnectedKaraBox) {
            Global.isConnectedKaraBox = true;
            Global.disconnectByUser = false;
            // The static handler is set before command 66 goes out, so the box's info reply finds
            // it.
            SocketManagerV2.onReceiveSystemInfo = onReceiveSystemInfo;
            String body = "1";
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                // The body is "1|<versionName>|<versionCode>", for example "1|2.3|23", or just "1"
                // when the package info cannot be read.
                body = "1|" + pInfo.versionName + "|" + pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            SocketManagerV2.getInstance().sendRequestControlBox(this, (short) 66, body);
            // The UI part runs later on the main thread, after the socket thread has moved on.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A frame read just before a closeSocket on this thread gets here after it.
                    if (!SocketManagerV2.getInstance().isConnected()) {
                        Global.isConnectedKaraBox = false;
                        updateConnectView();
                        return;
                    }
                    // The screens are told about the connection only after the socket check above
                    // has passed.
                    XUtil.sendEvent(MainActivity.this, "connect_to_box");
                    if (dialogConnect.isShowing()) {
                        dialogConnect.dismiss();
                    }
                    updateConnectView();
                    // The first-sync offer is repeated on each new connection while the song book
                    // has never been synced.
                    showDialogUpdateDataFirst();
                }
            });
        }
    }

    /**
     * 104: the names of the songs on the box's USB stick, separated by ':'. A song's id is its
     * 1-based position, as in the USB list (101).
     */
    @Override
    public void onReceiverSongUsbInfo(final String body) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Song> songs = new ArrayList<>();
                // "A:B:C" gives songs 1, 2 and 3, each with type 3 so a tap selects it by index
                // (command 102); an empty body gives one song with an empty name.
                String[] names = body.split(":");
                for (int i = 0; i < names.length; i++) {
                    Song song = new Song(i + 1, names[i], "");
                    song.setType(3);
                    songs.add(song);
                }
                // The whole USB list is replaced, not merged.
                Global.usbSongQueue = songs;
                XUtil.sendEvent(MainActivity.this, "refresh_data");
            }
        });
    }

    @Override
    public void onChangePlaylist(final ArrayList<SongPlay> songs) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The queue list from the socket is stored as received and replaces the old one.
                Global.playQueue = songs;
                // The song-by and search screens listen to their own events, the song fragments to
                // "refresh_data", and the online lists are repainted directly.
                XUtil.sendEvent(MainActivity.this, "refresh_song_by");
                XUtil.sendEvent(MainActivity.this, "refresh_song_search");
                XUtil.sendEvent(MainActivity.this, "refresh_data");
                refreshOnlineList();
            }
        });
    }

    @Override
    public void onChangePlaybackInfo(final int playerState, final int volume, final int mute, final int vocalSinger) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The box's value replaces the local one, so the next volume tap steps from what
                // the box reports.
                Global.volume = volume;
                tvVolume.setText("" + volume);
                // playerState 1 shows the active play image; every other state shows the normal
                // one.
                if (playerState == 1) {
                    btnBottomPlay.setBackgroundResource(R.drawable.btn_play_bottom_bar_active);
                } else {
                    btnBottomPlay.setBackgroundResource(R.drawable.btn_play_bottom_bar_normal);
                }
                // vocalSinger 1 shows the normal singer image and any other value the active one.
                if (vocalSinger == 1) {
                    btnBottomNoLyric.setBackgroundResource(R.drawable.ic_singer__bar_normal);
                } else {
                    btnBottomNoLyric.setBackgroundResource(R.drawable.ic_singer__bar_active);
                }
                Bundle data = new Bundle();
                data.putInt("playerState", playerState);
                data.putInt("volume", volume);
                data.putInt("mute", mute);
                data.putInt("vocalSinger", vocalSinger);
                // The same four values go to the other screens in the "update_play_back" event.
                XUtil.sendEvent(MainActivity.this, "update_play_back", data);
            }
        });
    }

    @Override
    public void onDownloadSongProgress(final int songId, final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The newest percent for a song overwrites the older one; songs that were not
                // queued are added.
                Global.downloadQueue.put(songId, progress);
                XUtil.sendEvent(MainActivity.this, "refresh_data");
                XUtil.sendEvent(MainActivity.this, "refresh_song_by");
                XUtil.sendEvent(MainActivity.this, "refresh_song_search");
                refreshOnlineList();
            }
        });
    }

    /**
     * 58: the song left the download queue; state 1 means it is now on the box.
     */
    @Override
    public void onDownloadedSong(final int songId, final int state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The song leaves the download queue before its final state is stored.
                Global.downloadQueue.remove(songId);
                SongState songState = null;
                // All entries are scanned and the last one with this id is updated; without a
                // match a new entry is added.
                for (SongState item : Global.downloadedSongs) {
                    if (item.getId() == songId) {
                        songState = item;
                    }
                }
                if (songState == null) {
                    Global.downloadedSongs.add(new SongState(songId, state));
                } else {
                    songState.setState(state);
                }
                // "reload_data_downloading" goes to the screens that list downloads, the other
                // events to the song lists.
                XUtil.sendEvent(MainActivity.this, "reload_data_downloading");
                XUtil.sendEvent(MainActivity.this, "refresh_data");
                XUtil.sendEvent(MainActivity.this, "refresh_song_by");
                XUtil.sendEvent(MainActivity.this, "refresh_song_search");
                refreshOnlineList();
            }
        });
    }

    /**
     * 18: the whole download queue in order, "<songId>|<value>" separated by ',', where the value
     * is a percent, -2 (starting) or -1 (waiting). An empty body is an empty queue.
     */
    @Override
    public void onDownloadQueueChanged(final String body) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A LinkedHashMap keeps the box's order. "12|45, 30|-1" gives {12=45, 30=-1};
                // items without exactly two parts, or with a part that is not a number, are
                // skipped.
                LinkedHashMap<Integer, Integer> queue = new LinkedHashMap<>();
                // An empty body splits into one empty item that has a single part and is skipped,
                // so the queue ends up empty.
                if (body != null) {
                    for (String item : body.split(",")) {
                        String[] values = item.trim().split("\\|");
                        if (values.length == 2) {
                            try {
                                queue.put(Integer.parseInt(values[0].trim()), Integer.parseInt(values[1].trim()));
                            } catch (NumberFormatException ex) {
                            }
                        }
                    }
                }
                // The whole map is replaced, so songs the box no longer lists drop out.
                Global.downloadQueue = queue;
                XUtil.sendEvent(MainActivity.this, "reload_data_downloading");
                XUtil.sendEvent(MainActivity.this, "refresh_data");
                XUtil.sendEvent(MainActivity.this, "refresh_song_by");
                XUtil.sendEvent(MainActivity.this, "refresh_song_search");
            }
        });
    }

    /**
     * 17: the box lacks the song it was asked to play; the resumed screen offers to download it.
     */
    @Override
    public void onSongUndownloaded(String body) {
        Bundle data = new Bundle();
        // The body is passed on as the song's id text.
        data.putString("song_id", body);
        XUtil.sendEvent(this, "song_undownloaded", data);
    }

    @Override
    public void onShowMessage(String message) {
        // Called from a socket thread; the helper shows the toast on the UI thread.
        ToastUtils.showInUIThread(this, message);
    }

    /**
     * Called when the socket is closed or reopened; only a lost connection is reported.
     */
    @Override
    public void onCloseSocket() {
        // The flag is cleared here on the socket thread before posting, so a second close before
        // the post runs reports nothing more.
        if (Global.isConnectedKaraBox) {
            Global.isConnectedKaraBox = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    XUtil.sendEvent(MainActivity.this, "disconnect_to_box");
                    updateConnectView();
                }
            });
        }
    }

    //====================================================
    //        SONG OPTION PANEL
    //====================================================

    private void showSongOption(Song song) {
        // A panel that is already added is reused and given the new song, so a second tap does not
        // stack another copy.
        fragmentSongOption = (SongOptionFragment) getSupportFragmentManager().findFragmentByTag(TAG_SONG_OPTION);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The enter animation slides the panel up; the exit animation plays on whichever fragment
        // replace takes out.
        transaction.setCustomAnimations(R.anim.slide_open_from_bottom, R.anim.slide_close_to_bottom, 0, 0);
        if (fragmentSongOption == null) {
            fragmentSongOption = new SongOptionFragment();
        }
        // The song is set before the commit so the panel has it when its view is made.
        fragmentSongOption.setSongSelect(song);
        transaction.replace(R.id.frame_song_option, fragmentSongOption, TAG_SONG_OPTION);
        transaction.commit();
    }

    private void closeSongOption() {
        transparentFragment = (TransparentFragment) getSupportFragmentManager().findFragmentByTag(TAG_TRANSPARENT_FRAGMENT);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_open_from_bottom, R.anim.slide_close_to_bottom, 0, 0);
        if (transparentFragment == null) {
            transparentFragment = new TransparentFragment();
        }
        // Replacing the panel with the tagged empty fragment plays the panel's slide-down exit.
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

    @Override
    public void onUpdateFavorite() {

    }

    private void setupTimerCloseVolumeControl() {
        if (timerCloseVolumeControl != null) {
            // The earlier countdown is cancelled, so taps at 0 s and 3 s hide the panel at 8 s.
            timerCloseVolumeControl.cancel();
        }
        timerCloseVolumeControl = new Timer();
        timerCloseVolumeControl.schedule(new TimerTask() {

            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so the view change is posted to the UI
                // thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        llVolume.setVisibility(View.GONE);
                    }
                });
            }
        }, 5 * 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The connection may have changed while another screen was in front, so the bar and the
        // menu are refreshed on return.
        updateConnectView();
    }

    @Override
    public void onDestroy() {
        // Both the loop and the socket listener are removed, so neither the handler nor the socket
        // threads call into a destroyed screen.
        handlerKeepSocket.removeCallbacks(keepSocket);
        SocketManagerV2.getInstance().setISocketManagerV2Interface(null);
        XUtil.unregisterEventListener(this, brReloadData);
        if (timerCloseVolumeControl != null) {
            timerCloseVolumeControl.cancel();
        }
        super.onDestroy();
    }
}
