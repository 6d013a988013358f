/*
 * Splash screen that waits for fine-location permission, then prepares shared app state and opens
 * MainActivity. onStart calls checkLocationPermission, which either runs LoadingTask right away or
 * asks for permission and runs it from onRequestPermissionsResult once it is granted. LoadingTask
 * reads song and singer counts from the songbook database, chooses the server IP from the tablet's
 * own address, starts a public-IP lookup, and then launches MainActivity. ReUnzipTask extracts the
 * bundled database into the cache directory and starts itself again until the file passes a size
 * threshold. The isStartActivity flag lets only one task launch MainActivity.
 */
package vn.os.karaoke.remote.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

import vn.os.karaoke.remote.BuildConfig;
import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.database.DbConnectionSongBook;
import vn.os.karaoke.remote.utils.IpUtils;
import vn.os.karaoke.remote.utils.SharedPreferencesUtils;
import vn.os.karaoke.remote.vn.sm.lib.DkApiManager;
import vn.os.karaoke.remote.vn.sm.lib.IApiCallBack;
import vn.os.karaoke.remote.vn.sm.lib.XLog;

public class LoadingActivity extends Activity {
	private static final String TAG = LoadingActivity.class.getSimpleName();
	
	/**
	 * Links the permission request to its result in onRequestPermissionsResult.
	 */
	private static final int REQEUST_CODE_LOCATION = 1111;

	private LoadingTask task;
	private Button btnConnect;
	private Handler handler;
	/**
	 * Set on the first launch of MainActivity, so later task completions or restarts open nothing
	 * more.
	 */
	private boolean isStartActivity;
	private ReUnzipTask reUnZipTask;
	private final boolean debugIpEnabled = false;
	String fixedIp = "10.20.70.45";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_loading);
		View vwDebugIp = findViewById(R.id.vw_debug_ip);
		final EditText text = (EditText) findViewById(R.id.edt_ip);
		btnConnect = (Button) findViewById(R.id.btn_connect);
		// Restores the saved network code into the App singleton; it stays null if none was saved.
		String networkCode = SharedPreferencesUtils.getSetting(this, "key_network_code", null);
		App.getInstance().setNetworkCode(networkCode);
		String internalPath = getCacheDir().getAbsolutePath();
		String songbookPath = internalPath + "/songbook.db";
		File f = new File(songbookPath);
		// The songbook path is only logged here; extraction happens in ReUnzipTask.
		XLog.d("test exit =" + f.exists());
		vwDebugIp.setVisibility(View.INVISIBLE);
		
		App.getInstance().setTabletIp(IpUtils.getIPAddress(true));
		TextView tvVersion = (TextView) findViewById(R.id.tv_version);
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String version = pInfo.versionName;
			tvVersion.setText("Version: " + version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every onStart, so coming back to this screen can start a new LoadingTask;
		// isStartActivity stops a second launch.
		checkLocationPermission();
	};

	void checkLocationPermission() {
		XLog.d(TAG, "checkLocationPermission");
		// Before Android 6, permissions are granted at install time, so the task runs without
		// asking.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, REQEUST_CODE_LOCATION);
			} else {
				runTask();
			}
		} else {
			runTask();
		}
	};

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQEUST_CODE_LOCATION) {
			XLog.d(TAG, "onRequestPermissionsResult REQEUST_CODE_LOCATION");
			// An empty grantResults array comes from an interrupted request and counts as a
			// denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Permission is granted
				runTask();
			} else {
				Toast.makeText(this, getString(R.string.mess_permission_location), Toast.LENGTH_LONG).show();
				// Permission is denied. It is asked again only while the system still shows the
				// request; after "don't ask again" the next start asks.
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION))
					checkLocationPermission();
			}
		}
	}

	void runTask() {
		// A new task is created each time because an AsyncTask instance can execute only once.
		task = new LoadingTask();
		task.execute();
	}

	private void startActivity() {
		if (!isStartActivity) {
			isStartActivity = true;
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			// Finishing removes this screen from the back stack, so Back from MainActivity does
			// not return here.
			finish();
		}
	};
	
	private void getPublicIp() {
		String url = "https://api.ipify.org?format=json";
		Map<String, Object> headers = new HashMap<>();
		// The call is asynchronous and LoadingTask does not wait for it, so MainActivity can start
		// before Global.publicIP is set.
		DkApiManager.getInstance().get(url, null, headers, new IApiCallBack<String>() {
			
			@Override
			public void onSuccess(String data, String message) {
				XLog.d("getPublicIp " + data);
				try {
					// Expects JSON like {"ip": "..."}; a parse error or a failed call leaves
					// Global.publicIP unchanged.
					Global.publicIP = new JSONObject(data).getString("ip");
				} catch (JSONException e) {
					XLog.printStackTrace(e);
				}
			}
			
			@Override
			public void onFailed(int code, String message) {

			}
		});
	};
	
	private void reUnzip() {
		// Cancels any running extraction before starting a fresh one.
		if (reUnZipTask != null) {
			reUnZipTask.cancel(true);
			reUnZipTask = null;
		}
		reUnZipTask = new ReUnzipTask();
		reUnZipTask.execute();
	};

	public void unzipAssetDb() throws IOException {
		boolean isUnzip = false;
		
		String internalPath = getCacheDir().getAbsolutePath();
		InputStream mInput = LoadingActivity.this.getAssets().open("data.zip");

		ZipInputStream zin = new ZipInputStream(mInput);
		ZipEntry ze = null;
		byte[] buffer = new byte[2048];
		// Scans every entry, but writes only the one named exactly "data.db"; other entries are
		// skipped.
		while ((ze = zin.getNextEntry()) != null) {
			if (!ze.isDirectory()) {
				String zipName = ze.getName();
				if(zipName.equals("data.db")) {
					XLog.d(TAG, "start copy buff...");
					// Copies into temp.db first, so songbook.db is replaced only after the full
					// entry has been written.
					FileOutputStream fout = new FileOutputStream(internalPath + "/temp.db");
					int count;
					// read returns -1 at the end of the current entry, not at the end of the
					// archive.
					while ((count = zin.read(buffer)) != -1) {
						fout.write(buffer, 0, count);
					}
					fout.close();
					zin.closeEntry();
					isUnzip = true;
				}

			}
		}

		// If the archive has no data.db entry, nothing is renamed and no version is saved.
		if (isUnzip) {
			File f = new File(internalPath + "/temp.db");
			XLog.d("--------------> on replaceDataBase " + f.length());
			File fOut = new File(internalPath + "/songbook.db");
			f.renameTo(fOut);
			// Records the build's version code next to the extracted database.
			SharedPreferencesUtils.saveIntSetting(this, "unzip_db_version", BuildConfig.VERSION_CODE);
			XLog.d("--------------> copy db from asset success ");
		}
	}

	class LoadingTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			DbConnectionSongBook dbConnectionSongBook = new DbConnectionSongBook(LoadingActivity.this);
			// Counts go into Global for use by later screens.
			Global.dbSingerCount = dbConnectionSongBook.countSinger(null);
			Global.dbSongCount = dbConnectionSongBook.countSong();

			String ipV4 = IpUtils.getIPAddress(true);
			App.getInstance().setTabletIp(ipV4);
			XLog.d(TAG, "ipV4 = " + ipV4);
			// Matches the tablet address by substring against the hotspot gateways, checking
			// HOTSPOT_GATEWAY first; a match sets a fixed server IP and turns hotspot mode on.
			if (ipV4.contains(Constant.HOTSPOT_GATEWAY)) {
				App.getInstance().setIp(Constant.HOTSPOT_IP);
				App.getInstance().setInHotspotMode(true);
			} else if (ipV4.contains(Constant.HOTSPOT_GATEWAY_ANDROID)) {
				App.getInstance().setIp(Constant.HOTSPOT_IP_ANDROID);
				App.getInstance().setInHotspotMode(true);
			} else {
				// Otherwise keeps the stored server IP unchanged; hotspot mode is not reset here.
				String ip = App.getInstance().getIp();
				App.getInstance().setIp(ip);
			}
			getPublicIp();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread after the background work, then opens MainActivity.
			startActivity();
		}

	}

	class ReUnzipTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				unzipAssetDb();
			} catch (IOException e) {
				// The error is only printed; onPostExecute still runs and decides by checking the
				// file.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			String internalPath = getCacheDir().getAbsolutePath();
			File test = new File(internalPath + "/songbook.db");

			XLog.d(TAG, "test.exists() =" + test.exists() + "test.length() " + test.length());

			// A file over 50,000,000 bytes counts as a complete database; a missing or smaller
			// file starts extraction again, with no retry limit.
			if (test.exists() && test.length() > 50000000) {
				startActivity();
			} else {
				reUnzip();
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		// Cancelling means onCancelled runs instead of onPostExecute, so a destroyed activity does
		// not launch MainActivity.
		if (task != null) {
			task.cancel(true);
			task = null;
		}

		if (reUnZipTask != null) {
			reUnZipTask.cancel(true);
			reUnZipTask = null;
		}
	}

}
