/*
 * Lists karaoke boxes found on the current Wi-Fi, opens a socket to the box the user taps, and
 * then either finishes at once (when the tablet's IP matches a hotspot gateway) or asks for a
 * three-character room code. The list is refreshed from DiscovererManager 300 ms after onCreate
 * and every 5 s after that, until a 12 s check finds it still empty. Socket results come back
 * through four broadcast receivers, which are registered in onCreate and unregistered in
 * onDestroy: connect, disconnect, code accepted and code rejected. Each progress dialog has a 10 s
 * handler timer that dismisses it and shows a failure toast if it is still open.
 */
package vn.os.karaoke.remote.main;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.adapter.IpAdressAdapter;
import vn.os.karaoke.remote.manager.DiscovererManager;
import vn.os.karaoke.remote.manager.SocketManagerV2;
import vn.os.karaoke.remote.model.KaraRoom;
import vn.os.karaoke.remote.utils.DialogAdminLogin;
import vn.os.karaoke.remote.utils.IpUtils;
import vn.os.karaoke.remote.utils.SharedPreferencesUtils;
import vn.os.karaoke.remote.vn.sm.lib.XLog;
import vn.os.karaoke.remote.vn.sm.lib.XUtil;

public class ScanKaraokeBoxWifiActivity extends BaseActivity
		implements IpAdressAdapter.onClickWifiItem {
	private static final String TAG = ScanKaraokeBoxWifiActivity.class.getSimpleName();
	private ListView listView;

	/**
	 * The same list object is passed to the adapter in onCreate, so startScan refills it in place
	 * rather than replacing it.
	 */
	private List<KaraRoom> listWifis = new ArrayList<KaraRoom>();

	private IpAdressAdapter wifiAdapter;

	private ProgressDialog dialogLoginRoom;

	private ProgressDialog dialogConnectingSocket;
	private LinearLayout llLoading;
	private TextView tvWifiName;
	/**
	 * mHandler holds the room-code spinner timeout, handlerConnectFail holds the socket-connect
	 * timeout, and mHandlerScan holds the repeating scan; onDestroy clears each of them.
	 */
	private Handler mHandler;
	private Handler handlerTimeOut;
	private Handler handlerConnectFail;

	private Handler mHandlerScan;

	LinearLayout llBoKaraBox;
	/**
	 * Set by the first connect broadcast so later duplicates are ignored; onConnectWifi and
	 * brDisconnect reset it to false so the next connect is handled again.
	 */
	protected boolean isConnect;

	protected boolean isVerifiedCode;
	
	/**
	 * True for 10 s after a code is submitted; during that window, pressing Back on the code
	 * dialog dismisses it without closing the socket.
	 */
	protected boolean isWaitingVerifyCodeByUser;
	
	DialogAdminLogin dialogAdminLogin;
	BroadcastReceiver brConnect = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A second connect broadcast arriving while isConnect is still true returns here, so
			// the code dialog is not requested twice.
			if (!isConnect) {
				isConnect = true;
			}
			else{
				return;
			}
			
			// Cancelling the pending connect timeout stops it from dismissing the spinner and
			// toasting a failure after the connection has already succeeded.
			handlerConnectFail.removeCallbacksAndMessages(null);
			
			if (isLive) {
				String ip = App.getInstance().getTabletIp();
				// When the tablet address (stored in onConnectWifi) contains either hotspot
				// gateway string, no room code is needed. Any other address, including null, leads
				// to the code dialog.
				if (ip != null && ip.contains(Constant.HOTSPOT_GATEWAY)) {
					ScanKaraokeBoxWifiActivity.this.setResult(RESULT_OK);
					finish();
				}
				else if (ip != null && ip.contains(Constant.HOTSPOT_GATEWAY_ANDROID)) {
					ScanKaraokeBoxWifiActivity.this.setResult(RESULT_OK);
					finish();
				}
				else{
					showVerifyRoomCode();
				}
			}
		}
	};

	BroadcastReceiver brDisconnect = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			isConnect = false;
		}
	};

	BroadcastReceiver brCheckCodeTrue = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			 Toast toast = Toast.makeText(getApplicationContext(),
					 getString(R.string.connect_success), Toast.LENGTH_SHORT);
			 toast.show();
			 // tempCode is the code last submitted in the dialog; it is saved to App and
			 // preferences along with the box IP. The caller gets RESULT_CANCELED on this path,
			 // the same result the back button returns.
			 App.getInstance().setNetworkCode(tempCode);
			 SharedPreferencesUtils.saveSetting(ScanKaraokeBoxWifiActivity.this, "key_network_code", tempCode);
			 SharedPreferencesUtils.saveSetting(ScanKaraokeBoxWifiActivity.this, "key_ip", App.getInstance().getIp());
			 ScanKaraokeBoxWifiActivity.this.setResult(RESULT_CANCELED);
			 finish();
		}
	};

	BroadcastReceiver brCheckCodeWrong = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			 Toast toast = Toast.makeText(getApplicationContext(),
					 getString(R.string.remote_code_wrong), Toast.LENGTH_SHORT);
			 toast.show();
			 // Closes both the waiting spinner and the code dialog; mHandler's 10 s runnable still
			 // fires later but finds the spinner hidden and shows no toast.
			 invisibleDialogVerifyCodeRoom();
			 
		}
	};
	protected String tempCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		XUtil.registerEventListener(this, brConnect, "connect_to_box");
		XUtil.registerEventListener(this, brDisconnect, "disconnect_to_box");
		XUtil.registerEventListener(this, brCheckCodeTrue, "check_code_connect_true");
		XUtil.registerEventListener(this, brCheckCodeWrong, "check_code_connect_wrong");
		
		setContentView(R.layout.ly_scan_karaoke_box_wifi);
		
		findView();
		
		// Builds the code dialog up front; showVerifyRoomCode rebuilds it if the field is ever
		// null.
		createVerifyRoomCode();
		
		mHandler = new Handler();
		handlerConnectFail = new Handler();
		mHandlerScan = new Handler();
		
		// The adapter is assigned below before this runnable can run on the main thread, so
		// startScan's notifyDataSetChanged sees a non-null adapter.
		mHandlerScan.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				startScan();
			}
		}, 300);
		
		wifiAdapter = new IpAdressAdapter(this, listWifis);
		wifiAdapter.setOnClickWifiItem(this);
		listView.setAdapter(wifiAdapter);
		
		handlerTimeOut = new Handler();
		// Fires once after 12 s: if no box was found, swaps the list and spinner for the no-box
		// panel and sets isTimeOut, which stops startScan from rescheduling itself.
		handlerTimeOut.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (listWifis.size() == 0) {
					isTimeOut = true;
					listView.setVisibility(View.GONE);
					llLoading.setVisibility(View.GONE);
					llBoKaraBox.setVisibility(View.VISIBLE);
				}
			}
		}, 12000);
	}
	
	private void createVerifyRoomCode() {
		dialogAdminLogin = new DialogAdminLogin(this, android.R.style.Theme_Dialog);
        dialogAdminLogin.setTitle(getString(R.string.remote_code));
        // Limits entry to 3 characters and shows them in clear text.
        dialogAdminLogin.setMAX_PASSWORD_LENGTH(3);
        dialogAdminLogin.setIsPassword(false);
        dialogAdminLogin.setOnDialogAdminLoginListener(new DialogAdminLogin.OnDialogAdminLoginListener() {
            @Override
            public void onLoginAdmin(String password) {
            	// Order on submit: show the spinner with its own 10 s timeout, save the code
            	// before it is verified, open the 10 s Back-key window, keep the code in tempCode
            	// for brCheckCodeTrue, then send request 54 carrying the code.
            	showDialogVerifyCodeRoom();
            	SharedPreferencesUtils.saveSetting(ScanKaraokeBoxWifiActivity.this, "key_network_code", password);
            	isWaitingVerifyCodeByUser = true;
            	new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						isWaitingVerifyCodeByUser = false;
					}
				}, 10000);
            	
            	tempCode = password;
            	SocketManagerV2.getInstance().sendRequestControlBox(ScanKaraokeBoxWifiActivity.this, (short) 54, password);
            }
            
            @Override
			public void onClickClose() {
            	// Closing the dialog clears the selected box IP and drops the socket, so the user
            	// must tap a box again.
            	App.getInstance().setIp(null);
            	SocketManagerV2.getInstance().closeSocket();
			}
        });
        
        dialogAdminLogin.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false lets the dialog also run its default key handling after this
                // dismiss.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                	if (!isWaitingVerifyCodeByUser) {
                		SocketManagerV2.getInstance().closeSocket();
					}
                	dialogAdminLogin.dismiss();
                }
                return false;
            }
        });
	}
	
	/**
	 * Runs from brConnect; hides the connecting spinner first. Request 59 is sent only when the
	 * dialog is about to be shown, so a dialog that is already open is not re-requested.
	 */
	private synchronized void showVerifyRoomCode() {
		invisibleDialogConnectingSocket();
		if (dialogAdminLogin == null) {
			createVerifyRoomCode();
		}
		if (isLive) {
			if (!dialogAdminLogin.isShowing()) {
				SocketManagerV2.getInstance().sendRequestControlBox(this, (short) 59);
				dialogAdminLogin.show();
			}
		}
	}

	/**
	 * Returns null when Wi-Fi is not connected or the SSID is empty; otherwise returns the string
	 * exactly as WifiInfo gives it.
	 */
	public static String getCurrentSsid(Context context) {
	    String ssid = null;
	    ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = connManager.getNetworkInfo( ConnectivityManager.TYPE_WIFI );
	    if (networkInfo.isConnected()) {
	        final WifiManager wifiManager = (WifiManager) context.getSystemService( Context.WIFI_SERVICE );
	        final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
	        if (connectionInfo != null && !TextUtils.isEmpty(connectionInfo.getSSID())) {
	            ssid = connectionInfo.getSSID();
	        }
	    }
	    return ssid;
	}
	
	/**
	 * Each pass copies DiscovererManager's current list into listWifis. The loading panel is shown
	 * only while that list is empty, and the pass reposts itself every 5 s until isTimeOut is set.
	 */
	private void startScan() {
		WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifi.getConnectionInfo();
		tvWifiName.setText(wifiInfo.getSSID());
		listWifis.clear();
		listWifis.addAll(DiscovererManager.getInstance().getListWifis());
		
		XLog.d(TAG, "listWifis size: " + listWifis.size());
		wifiAdapter.notifyDataSetChanged();
		if (listWifis.size() > 0) {
			llLoading.setVisibility(View.GONE);
		}
		else{
			llLoading.setVisibility(View.VISIBLE);
		}
		
		if (!isTimeOut) {
			mHandlerScan.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					startScan();
				}
			}, 5000);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 3333 is the request code both settings buttons use. On return the tablet IP is read
		// again; only HOTSPOT_GATEWAY is checked here, and any other address clears the list and
		// scans again.
		if (requestCode == 3333) {
			String ip = IpUtils.getIPAddress(true);
			if (ip != null && ip.contains(Constant.HOTSPOT_GATEWAY)) {
				setResult(RESULT_OK);
				finish();
			}
			else {
				// Once isTimeOut is set, this startScan runs a single refresh and does not
				// reschedule.
				listWifis.clear();
				wifiAdapter.notifyDataSetChanged();
				startScan();
			}
		}
	}
	
	private void findView() {
		listView = (ListView) findViewById(R.id.lv_karaoke_box_wifi);
		llLoading = (LinearLayout) findViewById(R.id.ll_loading);
		tvWifiName = (TextView) findViewById(R.id.tv_title_wifi_name);
		llBoKaraBox = (LinearLayout) findViewById(R.id.ll_no_kara_box);
		// Both buttons drop the current Wi-Fi and open system Wi-Fi settings, with the outcome
		// handled in onActivityResult.
		findViewById(R.id.btn_disconnect).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				wifi.disconnect();
				startActivityForResult(new Intent("android.settings.WIFI_SETTINGS"), 3333);
			}
		});
		
		findViewById(R.id.rl_btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		findViewById(R.id.btn_connect_other_wifi).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				wifi.disconnect();
				startActivityForResult(new Intent("android.settings.WIFI_SETTINGS"), 3333);
			}
		});
	}
	
	private boolean isTimeOut = false;
	
	@Override
	public void onConnectWifi(KaraRoom item) {
		// Cancels any leftover room-code timeout so it cannot dismiss or toast over the new
		// attempt.
		mHandler.removeCallbacksAndMessages(null);

		showDialogConnectingSocket();
		
		App.getInstance().setIp(item.getIp());

		// The tablet address is stored here so brConnect can compare it with the hotspot gateways
		// once the socket connects.
		App.getInstance().setTabletIp(IpUtils.getIPAddress(true));
		
		// Reset before the socket is reopened so the coming connect broadcast passes brConnect's
		// guard.
		isConnect = false;
		
		// The socket is closed before it is opened again; App's IP is already set to the tapped
		// box by then.
		SocketManagerV2.getInstance().closeSocket();
		SocketManagerV2.getInstance().openSocket();
	}

	private void invisibleDialogVerifyCodeRoom() {
		if (dialogLoginRoom != null && dialogLoginRoom.isShowing()) {
			dialogLoginRoom.dismiss();
		}
		if (dialogAdminLogin != null && dialogAdminLogin.isShowing()) {
			dialogAdminLogin.dismiss();
		}
	}
	
	private void showDialogVerifyCodeRoom() {
		if (dialogLoginRoom == null) {
			dialogLoginRoom = new ProgressDialog(this);
			dialogLoginRoom.setTitle(getString(R.string.information));
			dialogLoginRoom.setMessage(getString(R.string.dialog_login_room));
			dialogLoginRoom.setProgressStyle(ProgressDialog.STYLE_SPINNER);

			dialogLoginRoom.setCancelable(false);
			dialogLoginRoom.setCanceledOnTouchOutside(false);
		}
		if (dialogLoginRoom != null && !dialogLoginRoom.isShowing()) {
			dialogLoginRoom.show();
			
			// If no verification result closes the spinner within 10 s, it is dismissed here and a
			// failure toast is shown while the activity is live.
			mHandler.postDelayed(new Runnable() {
              
              @Override
              public void run() {
                  if (dialogLoginRoom != null && dialogLoginRoom.isShowing()) {
                  	dialogLoginRoom.dismiss();
                  	if (isLive) {
							Toast.makeText(ScanKaraokeBoxWifiActivity.this, getString(R.string.toast_connect_karaoke_fail), Toast.LENGTH_LONG).show();
						}
                  }
              }
          }, 10000);
		}
	}


	private void invisibleDialogConnectingSocket() {

		if (dialogConnectingSocket != null && dialogConnectingSocket.isShowing()) {
			dialogConnectingSocket.dismiss();
		}
	}

	private void showDialogConnectingSocket() {

		if (dialogConnectingSocket == null) {
			dialogConnectingSocket = new ProgressDialog(this);
			dialogConnectingSocket.setTitle(getString(R.string.information));
			dialogConnectingSocket.setMessage(getString(R.string.dialog_login_room));
			dialogConnectingSocket.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialogConnectingSocket.setCancelable(false);
			dialogConnectingSocket.setCanceledOnTouchOutside(false);
		}
		if (dialogConnectingSocket != null && !dialogConnectingSocket.isShowing()) {
			dialogConnectingSocket.show();
			// Clears any older timeout first so only one pending failure check exists at a time.
			handlerConnectFail.removeCallbacksAndMessages(null);
			handlerConnectFail.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (dialogConnectingSocket != null && dialogConnectingSocket.isShowing()) {
						dialogConnectingSocket.dismiss();
						if (isLive) {
							Toast.makeText(ScanKaraokeBoxWifiActivity.this, getString(R.string.toast_connect_karaoke_fail), Toast.LENGTH_LONG).show();
						}
					}
				}
			}, 10000);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Hides any keyboard the code dialog may have opened when the activity stops.
		invisibleSoftKeyboard();
	}
	
	protected void invisibleSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getWindow().getDecorView() != null) {
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing all pending runnables stops timeouts and rescans from touching views or dialogs
		// after destroy.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		if (handlerTimeOut != null) {
			handlerTimeOut.removeCallbacksAndMessages(null);
		}
		if (handlerConnectFail != null) {
			handlerConnectFail.removeCallbacksAndMessages(null);
		}
		
		if (mHandlerScan != null) {
			mHandlerScan.removeCallbacksAndMessages(null);
		}
		
		// Dismissing open dialogs here keeps their windows from outliving the activity.
		invisibleDialogConnectingSocket();
		invisibleDialogVerifyCodeRoom();
		
		XUtil.unregisterEventListener(this, brConnect);
		XUtil.unregisterEventListener(this, brDisconnect);
		XUtil.unregisterEventListener(this, brCheckCodeTrue);
		XUtil.unregisterEventListener(this, brCheckCodeWrong);
	}
	
}
