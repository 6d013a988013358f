/*
 * Base for the app's screens: it applies the saved language before a screen builds its views,
 * reacts to songs the box reports as not downloaded, and connects to a box from a scanned QR code.
 * The QR flow moves through broadcast events. The scanned address is saved and the socket
 * reopened, connect_to_box then opens the room-code keypad, and the code is sent, with a right or
 * wrong answer shown as a toast. Each flow receiver unregisters itself on first delivery, so each
 * step runs once per scan. isLive follows onResume and onPause so only the visible screen prompts
 * for downloads.
 */
package vn.os.karaoke.remote.main;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.Locale;

import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.manager.SocketManagerV2;
import vn.os.karaoke.remote.utils.AlertDialogUtils;
import vn.os.karaoke.remote.utils.Connect_Type;
import vn.os.karaoke.remote.utils.DialogAdminLogin;
import vn.os.karaoke.remote.utils.IOnDialogClickListener;
import vn.os.karaoke.remote.utils.IpUtils;
import vn.os.karaoke.remote.utils.SharedPreferencesUtils;
import vn.os.karaoke.remote.vn.sm.lib.XUtil;

public class BaseActivity extends FragmentActivity {

	String code_check_connect = "";
	Connect_Type connect_type = Connect_Type.Default;
	ProgressDialog dialogLoading;
	/**
	 * True between onResume and onPause; read by eventSongUndownloaded so only the visible screen
	 * reacts.
	 */
	protected boolean isLive;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, which subclasses call after
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(Build.VERSION.SDK_INT < 17) {
    		if(App.getInstance().getLanguage().equals("en")) {
                Locale locale = new Locale("en", "US");
                Locale.setDefault(locale);
                Configuration config2 = new Configuration();
                config2.locale = locale;
                getApplicationContext().getResources().updateConfiguration(config2, null);
            } else {
                Locale locale = new Locale("vi", "VN");
                Locale.setDefault(locale);
                Configuration config2 = new Configuration();
                config2.locale = locale;
                getApplicationContext().getResources().updateConfiguration(config2, null);
            }
        } else {
	        String language_code = "vi";
            if(App.getInstance().getLanguage().equals("en")) {
                language_code = "en";
            }
            
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.setLocale(new Locale(language_code.toLowerCase()));
            res.updateConfiguration(conf, dm);
        }

        // Registered for the whole activity life and removed in onDestroy.
        XUtil.registerEventListener(this, eventSongUndownloaded, "song_undownloaded");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		// Returns true for every item, so no menu selection is passed on after this.
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void showScanQRCode() {
		IntentIntegrator integrator = new IntentIntegrator(this);
		integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
		integrator.setPrompt("Scan QR Code");
		integrator.setBeepEnabled(false);
		// Scanning uses the portrait-capable capture screen with orientation left free.
		integrator.setCaptureActivity(CapturePortailActivity.class);
		integrator.setOrientationLocked(false);
		integrator.initiateScan();
	}

	/**
	 * The QR code holds the box's address. It is connected to as a tap on a found box does, and
	 * the room code is asked once the box answers.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
		if (result != null && result.getContents() != null) {
			App.getInstance().setIp(result.getContents().trim());
			App.getInstance().setTabletIp(IpUtils.getIPAddress(true));
			// Registered before the socket reopens so the event sent once the box answers is not
			// missed.
			XUtil.registerEventListener(this, brQrConnect, "connect_to_box");
			// Closing and then opening the socket makes it connect afresh after the IP change.
			SocketManagerV2.getInstance().closeSocket();
			SocketManagerV2.getInstance().openSocket();
		}
	}

	private BroadcastReceiver brQrConnect = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Unregistered on first delivery, so later connect_to_box events do not open the
			// keypad again.
			XUtil.unregisterEventListener(BaseActivity.this, this);
			final DialogAdminLogin dialogRoomCode = new DialogAdminLogin(BaseActivity.this, android.R.style.Theme_Dialog);
			dialogRoomCode.setTitle(getString(R.string.remote_code));
			// The room code is at most 3 characters and shown as plain text.
			dialogRoomCode.setMAX_PASSWORD_LENGTH(3);
			dialogRoomCode.setIsPassword(false);
			dialogRoomCode.setOnDialogAdminLoginListener(new DialogAdminLogin.OnDialogAdminLoginListener() {
				@Override
				public void onLoginAdmin(String code) {
					// MainActivity compares the box's answer (54) with the code saved here.
					SharedPreferencesUtils.saveSetting(BaseActivity.this, "key_network_code", code);
					// Both answers go to the same receiver, which tells them apart by action; it
					// is registered before request 54 is sent so the reply is not missed.
					XUtil.registerEventListener(BaseActivity.this, brQrCodeChecked, "check_code_connect_true");
					XUtil.registerEventListener(BaseActivity.this, brQrCodeChecked, "check_code_connect_wrong");
					SocketManagerV2.getInstance().sendRequestControlBox(BaseActivity.this, (short) 54, code);
					dialogRoomCode.dismiss();
				}

				@Override
				public void onClickClose() {
					// Closing the keypad without a code forgets the scanned IP and closes the
					// socket.
					App.getInstance().setIp(null);
					SocketManagerV2.getInstance().closeSocket();
				}
			});
			SocketManagerV2.getInstance().sendRequestControlBox(BaseActivity.this, (short) 59);
			dialogRoomCode.show();
		}
	};

	/**
	 * The box's answer to that room code, told as the Wi-Fi scan screen tells it. MainActivity has
	 * already kept a right code (App.setNetworkCode); the keypad is already closed.
	 */
	private BroadcastReceiver brQrCodeChecked = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Removes the receiver after the first answer, whichever of the two actions it was.
			XUtil.unregisterEventListener(BaseActivity.this, this);
			boolean right = "check_code_connect_true".equals(intent.getAction());
			Toast.makeText(getApplicationContext(), getString(right ? R.string.connect_success : R.string.remote_code_wrong),
					Toast.LENGTH_SHORT).show();
			if (right) {
				// Only a right code saves the box IP under key_ip.
				SharedPreferencesUtils.saveSetting(BaseActivity.this, "key_ip", App.getInstance().getIp());
			}
		}
	};

	public void hideDialogLoading() {
		if (dialogLoading != null) {
			if (dialogLoading.isShowing()) {
				// hide keeps the dialog for reuse; onDestroy dismisses it.
				dialogLoading.hide();
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		XUtil.unregisterEventListener(this, eventSongUndownloaded);
		if (dialogLoading != null && dialogLoading.isShowing()) {
			dialogLoading.dismiss();
		}
	}
	
	private BroadcastReceiver eventSongUndownloaded = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent){
			// The work is posted to the UI thread because it may show a dialog.
			BaseActivity.this.runOnUiThread(new Runnable(){
				@Override
				public void run(){
					if(isLive) {
						String songId = intent.getExtras().getString("song_id");
						// With download-without-confirm on, request 17 for the song is sent at
						// once; otherwise it is sent only after OK in the dialog, and Cancel sends
						// nothing.
						if(App.getInstance().getInternalConfig().isDownloadWithoutConfirm()) {
							SocketManagerV2.getInstance().sendRequestControlBox(BaseActivity.this, (short) 17, 0 , songId);
						} else {
							AlertDialogUtils.showInfoDialog(BaseActivity.this, getString(R.string.message_dialog_request_download_song), true, new IOnDialogClickListener() {
								@Override
								public void onClickOk() {
									SocketManagerV2.getInstance().sendRequestControlBox(BaseActivity.this, (short) 17, 0 , songId);
								}

								@Override
								public void onClickCancel() {

								}
							});
						}
					}
				}
			});
		}
	};

	@Override
	protected void onPause() {
		isLive = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		isLive = true;
		super.onResume();
	}

}
