/*
 * Runs the remote-control screen for the USB song list: it hosts a SongUsbFragment, sends short
 * command codes to the karaoke box through SocketManagerV2, and updates its bottom bar from
 * broadcasts. onCreate registers four receivers with XUtil, and onDestroy unregisters them, so the
 * two lists must stay in step. Global.volume is shared between playback broadcasts and the volume
 * buttons, so each step starts from the box's last reported level. The volume panel hides itself
 * through a restartable timer, and the song option panel swaps fragments in one container.
 */
package vn.os.karaoke.remote.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.fragment.BaseSongFragment;
import vn.os.karaoke.remote.fragment.SongOptionFragment;
import vn.os.karaoke.remote.fragment.SongUsbFragment;
import vn.os.karaoke.remote.fragment.TransparentFragment;
import vn.os.karaoke.remote.manager.SocketManagerV2;
import vn.os.karaoke.remote.model.Song;
import vn.os.karaoke.remote.utils.AlertDialogUtils;
import vn.os.karaoke.remote.utils.Connect_Type;
import vn.os.karaoke.remote.utils.DialogConnect;
import vn.os.karaoke.remote.utils.IOnDialogClickListener;
import vn.os.karaoke.remote.vn.sm.lib.XUtil;

/**
 * Acts as the callback target for the song list fragment, the song option fragment and the connect
 * dialog, so those components reach the activity through the interface methods below.
 */
public class UsbActivity extends BaseActivity implements View.OnClickListener, BaseSongFragment.BaseSongFragmentCallBack, SongOptionFragment.SongOptionFragmentCallBack, DialogConnect.DialogConnectListener {
	ImageView btnBottomNoLyric, btnBottomPlay, btnBottomNext, btnBottomVolume, btnBottomRefresh, btnBottomConnect;
	LinearLayout llVolume;

	ImageView buttonVolumeUp, buttonVolumeDown;
	SongUsbFragment songFragment;
	TextView tvTitle;
	TextView tvVolume;

	int type;
	/**
	 * Expects the intent to carry a "data" bundle; the values read from it overwrite the bottom
	 * bar state and Global.volume. For example, a reported volume of 40 makes the next volume-up
	 * press send 50.
	 */
	BroadcastReceiver brUpdatePlayback = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			Bundle bd = intent.getBundleExtra("data");
			int playerState = bd.getInt("playerState");
			int volume = bd.getInt("volume");
			bd.getInt("mute");
			int vocalSinger = bd.getInt("vocalSinger");
			Global.volume = volume;
			tvVolume.setText("" + volume);
			// Only playerState 1 selects the active play icon; any other value shows the normal
			// one.
			if (playerState == 1) {
				btnBottomPlay.setBackgroundResource(R.drawable.btn_play_bottom_bar_active);
			} else {
				btnBottomPlay.setBackgroundResource(R.drawable.btn_play_bottom_bar_normal);
			}
			// A vocalSinger value of 1 shows the normal singer icon, and every other value shows
			// the active icon.
			if (vocalSinger == 1) {
				btnBottomNoLyric.setBackgroundResource(R.drawable.ic_singer__bar_normal);
			} else {
				btnBottomNoLyric.setBackgroundResource(R.drawable.ic_singer__bar_active);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_usb);
		findView();
		// The list fragment is added to frame_list_song before any broadcast can call refreshData
		// or getData on it.
		songFragment = new SongUsbFragment();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.frame_list_song, songFragment);
		transaction.commit();
		// Each event name passed here is the key that senders broadcast under; every receiver
		// registered here is unregistered in onDestroy.
		XUtil.registerEventListener(this, networkStateRefreshData, "refresh_song_by");
		XUtil.registerEventListener(this, brConnect, "connect_to_box");
		XUtil.registerEventListener(this, brDisconnect, "disconnect_to_box");
		XUtil.registerEventListener(this, brUpdatePlayback, "update_play_back");
		// The dialog is built here so that onClick can show it, and brConnect can dismiss it, at
		// any later time.
		dialogConnect = new DialogConnect(this, android.R.style.Theme_Dialog);
		dialogConnect.setDialogConnectListener(this);
		// ask the box for its current player state
		SocketManagerV2.getInstance().sendRequestControlBox(this, (short) 13);
	}

	private void findView() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		findViewById(R.id.rl_btn_back).setOnClickListener(this);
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

		// Only the connected icon is set here; when there is no connection, the layout's own
		// drawable remains.
		if (Global.isConnectedKaraBox)
			btnBottomConnect.setBackgroundResource(R.drawable.ic_wifi__bar_connected);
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
		case R.id.rl_btn_back:
			finish();
			break;
		case R.id.btn_bottom_refresh:
			// Each playback button sends its command code and then logs an analytics event whose
			// label names the action.
			SocketManagerV2.getInstance().sendRequestControlBox(this, (short) 2);
			App.getInstance().sendEvent("Playback", "Click button", "Replay");
			break;
		case R.id.btn_bottom_no_lyric:
			SocketManagerV2.getInstance().sendRequestControlBox(this, (short) 10);
			App.getInstance().sendEvent("Playback", "Click button", "Vocal Singer");
			break;
		case R.id.btn_bottom_play:
			SocketManagerV2.getInstance().sendRequestControlBox(this, (short) 1);
			App.getInstance().sendEvent("Playback", "Click button", "Play OR Pause");
			break;
		case R.id.btn_bottom_next:
			SocketManagerV2.getInstance().sendRequestControlBox(this, (short) 3);
			App.getInstance().sendEvent("Playback", "Click button", "Next Song");
			break;
		case R.id.rl_btn_search:
			Intent intent = new Intent(this, SearchActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_bottom_connect:
			// When connected, the user must confirm the disconnect; OK marks the disconnect as
			// user-made, closes the socket and clears the stored box IP, tablet IP and network
			// code.
			if (Global.isConnectedKaraBox) {
				AlertDialogUtils.showInfoDialog(this, getString(R.string.ask_disconnect), true, new IOnDialogClickListener() {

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
		case R.id.btn_bottom_volume:
			// Showing the panel starts the auto-hide countdown. Hiding it leaves any pending timer
			// running, and when that timer fires it sets GONE on an already hidden panel.
			if (llVolume.getVisibility() == View.VISIBLE) {
				llVolume.setVisibility(View.INVISIBLE);
			} else {
				llVolume.setVisibility(View.VISIBLE);
				setupTimerCloseVolumeControl();
			}
			App.getInstance().sendEvent("Playback", "Click button", "Volume");
			break;

		case R.id.iv_button_volume_down:
			// Volume moves in steps of 10, clamped to 0: for example, 25 goes to 15, 5 and then 0.
			// Command 4 is still sent at the bound, and restarting the timer keeps the panel open
			// while the user keeps pressing.
			if (Global.volume > 0) {
				Global.volume = Math.max(0, Global.volume - 10);
			}
			SocketManagerV2.getInstance().sendRequestControlBox(this, (short) 4, 0, String.valueOf(Global.volume));
			setupTimerCloseVolumeControl();
			break;

		case R.id.iv_button_volume_up:
			// Clamped to 100 on the way up: for example, 95 becomes 100, and further presses
			// resend 100.
			if (Global.volume < 100) {
				Global.volume = Math.min(100, Global.volume + 10);
			}
			SocketManagerV2.getInstance().sendRequestControlBox(this, (short) 4, 0, String.valueOf(Global.volume));
			setupTimerCloseVolumeControl();
			break;

		case R.id.iv_show_scan_qr_code:
			showScanQRCode();
			break;

		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters the same four receivers that onCreate registered, and cancels the timer so
		// it cannot post a hide to a finished activity.
		XUtil.unregisterEventListener(this, networkStateRefreshData);
		XUtil.unregisterEventListener(this, brConnect);
		XUtil.unregisterEventListener(this, brDisconnect);
		XUtil.unregisterEventListener(this, brUpdatePlayback);
		if (timerCloseVolumeControl != null) {
			timerCloseVolumeControl.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Reloads the song list when a "refresh_song_by" event arrives, if the fragment exists.
	 */
	BroadcastReceiver networkStateRefreshData = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (songFragment != null)
				songFragment.refreshData();
		}
	};

	/**
	 * On a successful connection, closes the connect dialog if it is open, switches to the
	 * connected icon and makes the song list visible.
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

	/**
	 * Any disconnect event closes this screen.
	 */
	BroadcastReceiver brDisconnect = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	private SongOptionFragment fragmentSongOption;
	String TAG_SONG_OPTION = "song option";
	String TAG_TRANSPARENT_FRAGMENT = "transparent fragment";
	private TransparentFragment transparentFragment;

	/**
	 * Looks up the fragment by tag first, so repeated calls reuse one instance. The song is set
	 * before the replace is committed, so the fragment has it when it is shown.
	 */
	private void showSongOption(Song song) {
		fragmentSongOption = (SongOptionFragment) getSupportFragmentManager().findFragmentByTag(TAG_SONG_OPTION);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_open_from_bottom, R.anim.slide_close_to_bottom, 0, 0);
		// enable when user first time go to this fragment
		if (fragmentSongOption == null) {
			fragmentSongOption = new SongOptionFragment();
		}

		fragmentSongOption.setSongSelect(song);

		transaction.replace(R.id.frame_song_option, fragmentSongOption, TAG_SONG_OPTION);
		transaction.commit();
	}

	/**
	 * Closes the option panel by replacing it with a TransparentFragment in the same container,
	 * using the same slide animations.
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

	@Override
	public void onUpdateFavorite() {
		// The list reloads only when type is 2; for any other value, a favorite change leaves the
		// list unchanged.
		if (type == 2) {
			songFragment.getData();
		}
	}

	private Timer timerCloseVolumeControl;

	/**
	 * Cancelling the previous timer means only the latest 5000 ms countdown can hide the panel.
	 * Timer runs its task on its own thread, so the visibility change is posted back with
	 * runOnUiThread.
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
		}, 5000);
	}

	// DIALOG CONNECT
	public DialogConnect dialogConnect;

	@Override
	public void onClickConnectWifi() {

		// The current socket and IP are cleared before any new connection attempt. If Wi-Fi is on
		// and connected, the box scan screen opens with request code 3334; otherwise, the system
		// Wi-Fi settings open with 3333, and the two codes tell the returned results apart.
		connect_type = Connect_Type.ScanRoom;
		final WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		App.getInstance().setIp(null);
		SocketManagerV2.getInstance().closeSocket();
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (wifi.isWifiEnabled() && mWifi.isConnected()) {
			Intent intent = new Intent(UsbActivity.this, ScanKaraokeBoxWifiActivity.class);
			startActivityForResult(intent, 3334);
		} else {
			startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 3333);
		}
	}

	@Override
	public void onClickScanQrCode() {

		// The dialog's QR option uses the same showScanQRCode path as the QR button in onClick.
		showScanQRCode();
	}
}
