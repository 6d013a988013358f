/*
 * Shows the downloading-song list inside a screen that also works as a remote for a karaoke box.
 * DownloadingSongFragment fills the list frame, and the bottom-bar buttons send control commands
 * through SocketManagerV2. Box state comes back through four XUtil event receivers, which are
 * registered in onCreate and removed in onDestroy. The playback receiver copies the box volume
 * into Global.volume, and the volume buttons step from that value. A song-option slot switches
 * between SongOptionFragment and a TransparentFragment as the list fragment calls back, connection
 * starts through DialogConnect and its Wi-Fi or QR callbacks, and a disconnect event closes the
 * screen.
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
import vn.os.karaoke.remote.fragment.DownloadingSongFragment;
import vn.os.karaoke.remote.fragment.SongOptionFragment;
import vn.os.karaoke.remote.fragment.TransparentFragment;
import vn.os.karaoke.remote.manager.SocketManagerV2;
import vn.os.karaoke.remote.model.Song;
import vn.os.karaoke.remote.utils.AlertDialogUtils;
import vn.os.karaoke.remote.utils.Connect_Type;
import vn.os.karaoke.remote.utils.DialogConnect;
import vn.os.karaoke.remote.utils.IOnDialogClickListener;
import vn.os.karaoke.remote.vn.sm.lib.XUtil;

public class DownloadingSongActivity extends BaseActivity implements
		View.OnClickListener, BaseSongFragment.BaseSongFragmentCallBack,
		SongOptionFragment.SongOptionFragmentCallBack, DialogConnect.DialogConnectListener {
	TextView tvTitle;
	ImageView btnBottomRefresh;
	ImageView btnBottomNoLyric;
	ImageView btnBottomPlay;
	ImageView btnBottomNext;
	ImageView btnBottomVolume;
	ImageView btnBottomConnect;
	TextView tvVolume;
	ImageView buttonVolumeUp;
	ImageView buttonVolumeDown;
	LinearLayout llVolume;
	/**
	 * Built in onCreate, so it is null before onCreate runs; the connect button only shows it, and
	 * brConnect dismisses it once a connection event arrives.
	 */
	public DialogConnect dialogConnect;

	/**
	 * Holds at most one pending auto-hide of the volume panel; it is replaced on each
	 * setupTimerCloseVolumeControl call and cancelled in onDestroy.
	 */
	private Timer timerCloseVolumeControl;
	DownloadingSongFragment songFragment;
	int type;

	/**
	 * Applies a playback update from the box, read from the Bundle under the "data" extra; a
	 * missing int key reads as 0 through Bundle.getInt, which here selects the normal play icon
	 * and the active singer icon.
	 */
	BroadcastReceiver brUpdatePlayback = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bd = intent.getBundleExtra("data");
			int playerState = bd.getInt("playerState");
			int volume = bd.getInt("volume");
			bd.getInt("mute");
			int vocalSinger = bd.getInt("vocalSinger");

			// Storing the box's volume in Global lets the up and down buttons step from the level
			// the box reported rather than from an older local value.
			Global.volume = volume;
			tvVolume.setText(volume + "");
			if (playerState == 1) {
				btnBottomPlay
						.setBackgroundResource(R.drawable.btn_play_bottom_bar_active);
			}
			else {
				btnBottomPlay
						.setBackgroundResource(R.drawable.btn_play_bottom_bar_normal);
			}

			// The mapping is the reverse of the play button's: a value of 1 shows the normal
			// singer icon, and any other value shows the active one.
			if (vocalSinger == 1) {
				btnBottomNoLyric
						.setBackgroundResource(R.drawable.ic_singer__bar_normal);
			}
			else {
				btnBottomNoLyric
						.setBackgroundResource(R.drawable.ic_singer__bar_active);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_song_by);

		findView();

		songFragment = new DownloadingSongFragment();

		tvTitle.setText(getString(R.string.downloading_song));
		App.getInstance().sendSreenName("Song Downloading");

		// Places the list fragment into frame_list_song; commit only schedules the transaction, so
		// the fragment is attached after onCreate returns, not at this line.
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.frame_list_song, songFragment);
		transaction.commit();

		// Each receiver registered here has a matching unregister in onDestroy, so adding a
		// receiver means adding both calls.
		XUtil.registerEventListener(this, networkStateRefreshData,
				"refresh_song_by");

		XUtil.registerEventListener(this, brConnect,
				"connect_to_box");

		XUtil.registerEventListener(this, brDisconnect,
				"disconnect_to_box");

		XUtil.registerEventListener(this, brUpdatePlayback,
				"update_play_back");

		dialogConnect = new DialogConnect(this, android.R.style.Theme_Dialog);
		dialogConnect.setDialogConnectListener(this);

		// gui yeu cau update play back
		SocketManagerV2.getInstance().sendRequestControlBox(this,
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
		// Only the connected icon is set here; when the box is not connected, the layout's default
		// background stays.
		if(Global.isConnectedKaraBox){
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
		case R.id.btn_bottom_connect:
			// Connected: ask for confirmation, then tear the connection down. Not connected: open
			// the connect dialog, whose callbacks below start a Wi-Fi scan or a QR scan.
			if (Global.isConnectedKaraBox) {
				AlertDialogUtils.showInfoDialog(this,
						getString(R.string.ask_disconnect), true,
						new IOnDialogClickListener() {

							// The user flag is set before closeSocket, and the stored box, tablet
							// and network identifiers are cleared afterwards, so the next
							// connection starts with none of them.
							@Override
							public void onClickOk() {
								// close socket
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
		case R.id.btn_bottom_next:
			SocketManagerV2.getInstance().sendRequestControlBox(this,
					(short) 3);
			App.getInstance().sendEvent("Playback", "Click button", "Next Song");
			break;
		case R.id.btn_bottom_no_lyric:
			SocketManagerV2.getInstance().sendRequestControlBox(this,
					(short) 10);
			App.getInstance().sendEvent("Playback", "Click button", "Vocal Singer");
			break;
		case R.id.btn_bottom_play:
			SocketManagerV2.getInstance().sendRequestControlBox(this,
					(short) 1);
			App.getInstance().sendEvent("Playback", "Click button", "Play OR Pause");
			break;
		case R.id.btn_bottom_refresh:
			SocketManagerV2.getInstance().sendRequestControlBox(this,
					(short) 2);
			App.getInstance().sendEvent("Playback", "Click button", "Replay");
			break;
		case R.id.btn_bottom_volume:
			// Toggles the volume panel; only the show path starts the auto-hide timer, so hiding
			// the panel by hand leaves any earlier timer running, and that timer later sets the
			// panel GONE.
			if (llVolume.getVisibility() == View.VISIBLE) {
				llVolume.setVisibility(View.INVISIBLE);
			} else {
				llVolume.setVisibility(View.VISIBLE);
				setupTimerCloseVolumeControl();
			}
			App.getInstance().sendEvent("Playback", "Click button", "Volume");
			break;
		case R.id.iv_button_volume_down:
			// Steps down by 10, clamped at 0: for example 5 becomes max(0, -5) = 0. The level is
			// sent even when it is already 0, and each tap restarts the 5 second hide.
			if (Global.volume > 0)
				Global.volume = Math.max(0, Global.volume - 10);
			SocketManagerV2.getInstance().sendRequestControlBox(this,
					(short) 4, 0,
					String.valueOf(Global.volume));
			setupTimerCloseVolumeControl();
			break;
		case R.id.iv_button_volume_up:
			// Steps up by 10, clamped at 100: for example 95 becomes min(100, 105) = 100. The new
			// level goes to the box as a string body.
			if (Global.volume < 100)
				Global.volume = Math.min(100, Global.volume + 10);
			SocketManagerV2.getInstance().sendRequestControlBox(this,
					(short) 4, 0,
					String.valueOf(Global.volume));
			setupTimerCloseVolumeControl();
			break;
		case R.id.rl_btn_back:

			finish();
			break;
		case R.id.rl_btn_search:
			Intent searchIntent = new Intent(this, SearchActivity.class);
			startActivity(searchIntent);
			break;
		}
	}

	/**
	 * Reloads the list fragment's data whenever the refresh_song_by event arrives.
	 */
	BroadcastReceiver networkStateRefreshData = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (songFragment != null)
				songFragment.refreshData();
		}
	};

	/**
	 * On connect_to_box: closes the connect dialog if it is still open, marks the bar as connected
	 * and makes the song list frame visible.
	 */
	BroadcastReceiver brConnect = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (dialogConnect.isShowing()) {
				dialogConnect.dismiss();
			}
			btnBottomConnect
					.setBackgroundResource(R.drawable.ic_wifi__bar_connected);
			findViewById(R.id.frame_list_song).setVisibility(View.VISIBLE);
		}
	};
	/**
	 * Closes this screen on every disconnect_to_box event, without changing the connect dialog or
	 * the connect icon first.
	 */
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
		// Cancelling stops a pending hide from posting to the views of a destroyed activity.
		if (timerCloseVolumeControl != null) {
			timerCloseVolumeControl.cancel();
		}
		super.onDestroy();
	}

	private SongOptionFragment fragmentSongOption;
	String TAG_SONG_OPTION = "song option";
	/**
	 * Reuses the option fragment already registered under the tag if there is one, so repeated
	 * taps update one instance with the new song instead of creating new fragments.
	 */
	private void showSongOption(Song song) {
		fragmentSongOption = (SongOptionFragment) getSupportFragmentManager()
				.findFragmentByTag(TAG_SONG_OPTION);
		
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// The enter and exit slide animations apply to this replace; the zero pop animations have
		// little effect because the transaction is not added to the back stack.
		transaction.setCustomAnimations(R.anim.slide_open_from_bottom,
				R.anim.slide_close_to_bottom, 0, 0);

		if (fragmentSongOption == null) {
			fragmentSongOption = new SongOptionFragment();
		}

		fragmentSongOption.setSongSelect(song);
		
		transaction.replace(R.id.frame_song_option, fragmentSongOption,
				TAG_SONG_OPTION);
		transaction.commit();		
	}

	/**
	 * Closing swaps a TransparentFragment into the same container instead of removing the option
	 * fragment, so the slide-out animation plays and the container always holds one fragment under
	 * a known tag.
	 */
	private void closeSongOption() {
		 transparentFragment = (TransparentFragment) getSupportFragmentManager()
				.findFragmentByTag(TAG_TRANSPARENT_FRAGMENT);
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_open_from_bottom,
				R.anim.slide_close_to_bottom, 0, 0);

		if (transparentFragment == null) {
			transparentFragment = new TransparentFragment();
		}
		transaction.replace(R.id.frame_song_option, transparentFragment,
				TAG_TRANSPARENT_FRAGMENT);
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

	private TransparentFragment transparentFragment;
	String TAG_TRANSPARENT_FRAGMENT = "transparent fragment";

	/**
	 * Restarts the 5 second auto-hide by cancelling the previous Timer first, so a burst of volume
	 * taps keeps the panel open until 5 seconds after the last tap.
	 */
	private void setupTimerCloseVolumeControl() {
		if (timerCloseVolumeControl != null) {
			timerCloseVolumeControl.cancel();
		}
		timerCloseVolumeControl = new Timer();
		timerCloseVolumeControl.schedule(new TimerTask() {

			@Override
			public void run() {
				// Timer runs its task on a background thread, so the view change is posted to the
				// UI thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						llVolume.setVisibility(View.GONE);
					}
				});

			}
		}, 5000); // set thoi gian dong controlbox la 5s
	}

	@Override
	public void onClickConnectWifi() {
		// Drops the current address and socket before scanning, so that a new box can be chosen.
		connect_type=Connect_Type.ScanRoom;
		WifiManager wifi = (WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		App.getInstance().setIp(null);
		SocketManagerV2.getInstance().closeSocket();

		// Scanning needs Wi-Fi to be both enabled and connected; otherwise the system Wi-Fi
		// settings open instead. The two request codes, 3334 and 3333, tell these paths apart in
		// the activity result.
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// start activity scan wifi
		if ((wifi.isWifiEnabled() && mWifi.isConnected())) {
			Intent intent = new Intent(DownloadingSongActivity.this,
					ScanKaraokeBoxWifiActivity.class);
			startActivityForResult(intent,
					3334);
		} else {
			startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS),
					3333);
		}

	}

	@Override
	public void onClickScanQrCode() {
		showScanQRCode();
	}
}
