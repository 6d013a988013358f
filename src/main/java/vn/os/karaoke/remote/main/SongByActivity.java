/*
 * Shows one song list, provided by a SongByFragment configured from the launch bundle, above a
 * bottom bar that sends playback commands to the karaoke box through SocketManagerV2. Playback
 * state from the box arrives as "update_play_back" broadcasts, which set Global.volume and the
 * play and vocal button images; the volume buttons step Global.volume and send it back, and a five
 * second timer hides the volume panel after each use. Connect broadcasts dismiss the connect
 * dialog and show the list, and disconnect broadcasts close the screen. A song option panel slides
 * over the list, and a favorite change reloads the list only for type 2.
 */
package vn.os.karaoke.remote.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.fragment.BaseSongFragment;
import vn.os.karaoke.remote.fragment.SongByFragment;
import vn.os.karaoke.remote.fragment.SongOptionFragment;
import vn.os.karaoke.remote.fragment.TransparentFragment;
import vn.os.karaoke.remote.manager.SocketManagerV2;
import vn.os.karaoke.remote.model.Category;
import vn.os.karaoke.remote.model.Singer;
import vn.os.karaoke.remote.model.Song;
import vn.os.karaoke.remote.utils.AlertDialogUtils;
import vn.os.karaoke.remote.utils.Connect_Type;
import vn.os.karaoke.remote.utils.DialogConnect;
import vn.os.karaoke.remote.utils.IOnDialogClickListener;
import vn.os.karaoke.remote.vn.sm.lib.XUtil;

public class SongByActivity extends BaseActivity implements
        View.OnClickListener, BaseSongFragment.BaseSongFragmentCallBack, SongOptionFragment.SongOptionFragmentCallBack, DialogConnect.DialogConnectListener {
    /**
     * Set from the launch bundle in onCreate; it chooses which extra is read and which title is
     * shown, and onUpdateFavorite reloads only when it is 2.
     */
    int type;
    ImageView btnBottomRefresh, btnBottomNoLyric, btnBottomPlay, btnBottomNext, btnBottomConnect, btnBottomVolume;
    TextView tvTitle, tvVolume;
    SongByFragment songFragment;
    LinearLayout llVolume;
    ImageView buttonVolumeUp, buttonVolumeDown;
    /**
     * Recreated on each volume interaction and cancelled in onDestroy.
     */
    private Timer timerCloseVolumeControl;
    public DialogConnect dialogConnect;

    /**
     * Each playback broadcast carries a "data" bundle. playerState 1 shows the active play image
     * and any other value the normal one; vocalSinger 1 shows the normal singer image and any
     * other value the active one.
     */
    BroadcastReceiver brUpdatePlayback = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bd = intent.getBundleExtra("data");
            int playerState = bd.getInt("playerState");
            int volume = bd.getInt("volume");
            bd.getInt("mute");
            int vocalSinger = bd.getInt("vocalSinger");
            // The reported volume is stored in the shared Global.volume, so the next up or down
            // step starts from the box's value rather than from the last value sent.
            Global.volume = volume;
            tvVolume.setText("" + volume);
            if (playerState == 1) {
                btnBottomPlay.setBackgroundResource(R.drawable.btn_play_bottom_bar_active);
            } else {
                btnBottomPlay.setBackgroundResource(R.drawable.btn_play_bottom_bar_normal);
            }
            if (vocalSinger == 1) {
                btnBottomNoLyric.setBackgroundResource(R.drawable.ic_singer__bar_normal);
            } else {
                btnBottomNoLyric.setBackgroundResource(R.drawable.ic_singer__bar_active);
            }

        }
    };
    private SongOptionFragment fragmentSongOption;
    String TAG_SONG_OPTION = "song option";
    String TAG_TRANSPARENT_FRAGMENT = "transparent fragment";
    private TransparentFragment transparentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_by);
        findView();

        // type: 0 singer, 1 category, 2 collection, 3 new songs
        Bundle bundle = getIntent().getBundleExtra("data");
        // Bundle.getInt returns 0 when "type" is absent, which selects the singer branch below.
        type = bundle.getInt("type");
        songFragment = new SongByFragment();
        // The fragment's type, singer and category fields are set before the transaction below, so
        // they are in place when the fragment is attached.
        songFragment.type = type;
        if (type == 0) {
            Singer singer = (Singer) bundle.getSerializable("singer");
            tvTitle.setText(singer.getName());
            songFragment.singer = singer;
            App.getInstance().sendSreenName("Song By Singer");
        } else if (type == 1) {
            Category category = (Category) bundle.getSerializable("category");
            tvTitle.setText(category.getName());
            songFragment.category = category;
            App.getInstance().sendSreenName("Song By Category");
        } else if (type == 2) {
            tvTitle.setText(getString(R.string.collection_title));
        } else if (type == 3) {
            tvTitle.setText(getString(R.string.new_song_title));
        }

        // The list is added without a tag or back stack entry, so it is the only content of
        // frame_list_song for this screen.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_list_song, songFragment);
        transaction.commit();
        XUtil.registerEventListener(this, networkStateRefreshData, "refresh_song_by");
        XUtil.registerEventListener(this, brConnect, "connect_to_box");
        XUtil.registerEventListener(this, brDisconnect, "disconnect_to_box");
        XUtil.registerEventListener(this, brUpdatePlayback, "update_play_back");
        // The dialog reports the user's choice back through onClickConnectWifi and
        // onClickScanQrCode below.
        dialogConnect = new DialogConnect(this, android.R.style.Theme_Dialog);
        dialogConnect.setDialogConnectListener(this);

        // Control code 13 is sent to the box once, as soon as the screen is created.
        SocketManagerV2.getInstance().sendRequestControlBox(SongByActivity.this,
                (short) 13);
    }

    private void findView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.rl_btn_back).setOnClickListener(this);
        findViewById(R.id.rl_btn_search).setOnClickListener(this);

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
        // The connected icon is set only when already connected; otherwise the layout's own
        // background stays until brConnect changes it.
        if (Global.isConnectedKaraBox) {
            btnBottomConnect.setBackgroundResource(R.drawable.ic_wifi__bar_connected);
        }

        llVolume = (LinearLayout) findViewById(R.id.ll_volume);
        buttonVolumeUp = (ImageView) findViewById(R.id.iv_button_volume_up);
        buttonVolumeDown = (ImageView) findViewById(R.id.iv_button_volume_down);
        tvVolume = (TextView) findViewById(R.id.tv_volume);
        buttonVolumeUp.setOnClickListener(this);
        buttonVolumeDown.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_show_scan_qr_code:
                showScanQRCode();
                break;
            case R.id.rl_btn_back:
                finish();
                break;
            case R.id.rl_btn_search:
                Intent searchIntent = new Intent(this, SearchActivity.class);
                startActivity(searchIntent);
                break;
            case R.id.btn_bottom_connect:
                // When connected, the button asks for confirmation and on OK marks the disconnect
                // as user-initiated, closes the socket and clears the stored box, tablet and
                // network values; when not connected it opens the connect dialog instead.
                if (Global.isConnectedKaraBox) {
                    AlertDialogUtils.showInfoDialog(this, getString(R.string.ask_disconnect),
                            true, new IOnDialogClickListener() {

                                @Override
                                public void onClickOk() {
                                    Global.disconnectByUser = true;
                                    SocketManagerV2.getInstance().closeSocket();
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
                SocketManagerV2.getInstance().sendRequestControlBox(SongByActivity.this,
                        (short) 10);
                App.getInstance().sendEvent("Playback", "Click button", "Vocal Singer");
                break;

            case R.id.iv_button_volume_up:
                // Each step stays within 0 to 100, so from 95 it goes to 100 and from 5 the down
                // button goes to 0. Global.volume can hold any value the box reports.
                if (Global.volume < 100) {
                    Global.volume = Math.min(100, Global.volume + 10);
                }

                // Code 4 is sent with 0 and the volume as decimal text, for example "60". The
                // request is sent even at the limit, so pressing up at 100 resends 100.
                SocketManagerV2.getInstance().sendRequestControlBox(SongByActivity.this,
                        (short) 4, 0,
                        String.valueOf(Global.volume));
                // Restarting the timer keeps the volume panel open for five seconds after the last
                // press.
                setupTimerCloseVolumeControl();
                break;
            case R.id.iv_button_volume_down:
                if (Global.volume > 0) {
                    Global.volume = Math.max(0, Global.volume - 10);
                }

                SocketManagerV2.getInstance().sendRequestControlBox(SongByActivity.this,
                        (short) 4, 0,
                        String.valueOf(Global.volume));
                setupTimerCloseVolumeControl();
                break;
            case R.id.btn_bottom_volume:
                // Hiding the panel here does not cancel the pending timer, which later sets it to
                // GONE anyway.
                if (llVolume.getVisibility() == View.VISIBLE) {
                    llVolume.setVisibility(View.INVISIBLE);
                } else {
                    llVolume.setVisibility(View.VISIBLE);
                    setupTimerCloseVolumeControl();
                }
                App.getInstance().sendEvent("Playback", "Click button", "Volume");
                break;
            case R.id.btn_bottom_refresh:
                SocketManagerV2.getInstance().sendRequestControlBox(SongByActivity.this,
                        (short) 2);
                App.getInstance().sendEvent("Playback", "Click button", "Replay");
                break;
            case R.id.btn_bottom_play:
                SocketManagerV2.getInstance().sendRequestControlBox(SongByActivity.this,
                        (short) 1);
                App.getInstance().sendEvent("Playback", "Click button", "Play OR Pause");
                break;
            case R.id.btn_bottom_next:
                SocketManagerV2.getInstance().sendRequestControlBox(SongByActivity.this,
                        (short) 3);
                App.getInstance().sendEvent("Playback", "Click button", "Next Song");
                break;

        }
    }

    // Refreshes the song list when a refresh event is broadcast
    BroadcastReceiver networkStateRefreshData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (songFragment != null) {
                songFragment.refreshData();
            }
        }
    };
    /**
     * Dismisses the connect dialog if it is open, switches to the connected icon and shows the
     * song list frame.
     */
    BroadcastReceiver brConnect = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (dialogConnect.isShowing()) {
                dialogConnect.dismiss();
            }
            btnBottomConnect.setBackgroundResource(R.drawable.ic_wifi__bar_connected);
            findViewById(R.id.frame_list_song).setVisibility(View.VISIBLE);
        }
    };
    BroadcastReceiver brDisconnect = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public void onDestroy() {
        XUtil.unregisterEventListener(this, networkStateRefreshData);
        XUtil.unregisterEventListener(this, brConnect);
        XUtil.unregisterEventListener(this, brDisconnect);
        XUtil.unregisterEventListener(this, brUpdatePlayback);
        // Cancelling stops a pending hide task from touching llVolume after the activity is
        // destroyed.
        if (timerCloseVolumeControl != null) {
            timerCloseVolumeControl.cancel();
        }
        super.onDestroy();
    }

    /**
     * Same panel logic as on the search screen: reuse or create the tagged option fragment, set
     * the song, then slide it into frame_song_option without a back stack entry.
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
     * Replaces the option panel with a transparent fragment so the slide-down animation runs while
     * the frame keeps an empty occupant.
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
     * Only type 2 lists are cleared and fetched again after a favorite change; the other types
     * keep their current rows.
     */
    @Override
    public void onUpdateFavorite() {
        if (type == 2) {
            songFragment.clearData();
            songFragment.getData();
        }
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so any previous timer is cancelled and a
     * new one is created each time. The TimerTask runs on the timer's own thread, so the
     * visibility change is posted to the UI thread.
     */
    private void setupTimerCloseVolumeControl() {
        if (timerCloseVolumeControl != null) {
            timerCloseVolumeControl.cancel();
        }
        timerCloseVolumeControl = new Timer();
        timerCloseVolumeControl.schedule(new TimerTask() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        llVolume.setVisibility(View.GONE);
                    }
                });
            }
        }, 5 * 1000);
    }

    /**
     * Marks the connection as a room scan, clears the stored IP and closes the socket before
     * deciding where to go. With Wi-Fi enabled and connected, the box scanning screen opens with
     * request code 3334; in every other case the system Wi-Fi settings open with request code
     * 3333.
     */
    @Override
    public void onClickConnectWifi() {
        connect_type = Connect_Type.ScanRoom;
        WifiManager wifi = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        App.getInstance().setIp(null);
        SocketManagerV2.getInstance().closeSocket();
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifi.isWifiEnabled()) {
            if (mWifi.isConnected()) {
                Intent intent = new Intent(this, ScanKaraokeBoxWifiActivity.class);
                startActivityForResult(intent, 3334);
            } else {
                startActivityForResult(new Intent("android.settings.WIFI_SETTINGS"), 3333);
            }
        } else {
            startActivityForResult(new Intent("android.settings.WIFI_SETTINGS"), 3333);
        }
    }

    /**
     * The QR option from the connect dialog goes to the same showScanQRCode call as the QR button
     * in onClick.
     */
    @Override
    public void onClickScanQrCode() {
        showScanQRCode();
    }
}
