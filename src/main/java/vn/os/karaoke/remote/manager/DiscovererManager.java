package vn.os.karaoke.remote.manager;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import vn.os.karaoke.remote.main.App;
import vn.os.karaoke.remote.model.KaraRoom;
import vn.os.karaoke.remote.model.SocketCommand;
import vn.os.karaoke.remote.vn.sm.lib.XLog;

/**
 * Keeps the rooms found by the discovery rounds that run while there is no socket connection.
 */
public class DiscovererManager {

	private static DiscovererManager instance = null;
	private static final String TAG = DiscovererManager.class.getName();
	Timer timer;
	// Replies are added on the listening thread while the timer thread reads and clears the list.
	private List<KaraRoom> listWifis = new CopyOnWriteArrayList<KaraRoom>();

	/**
	 * instance of DiscovererManager
	 * 
	 * @return DiscovererManager
	 */
	public synchronized static DiscovererManager getInstance() {
		if (instance == null) {
			instance = new DiscovererManager();
		}
		return instance;
	}

	/**
	 * get List of wifi in local network when start broadcasting run
	 * 
	 * @return List<KaraRoom>
	 */
	public List<KaraRoom> getListWifis() {
		return listWifis;
	}

	/**
	 * Start for discover Karaoke Boxes
	 * 
	 * @param context
	 */
	public void start(final Context context) {
		timer = new Timer();
		// Starts after 1 s and repeats every 5 s. Each round restarts discovery with an empty room
		// list, but only while SocketManagerV2 reports no connection.
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				if (!SocketManagerV2.getInstance().isConnected()) {
					// This must run before clear(), because it reads the rooms found in the
					// previous round.
					checkMacAddress();
					listWifis.clear();
					Discoverer.stop();
					WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
					wifi.getConnectionInfo();
					Discoverer.start(wifi, new Discoverer.OnReceiveUDPCommand() {

						@Override
						public void onReceiveUDPCommand(SocketCommand cmd, String name, String ipAddress, String mac) {
							boolean isContains = false;
							// Rooms are keyed by IP. A reply from a known IP updates that entry
							// instead of adding a duplicate.
							for (KaraRoom mScanWifiObject : listWifis) {
								if (mScanWifiObject.getIp() != null && mScanWifiObject.getIp().equals(ipAddress)) {
									isContains = true;
									mScanWifiObject.setIp(ipAddress);
									mScanWifiObject.setName(name);
									mScanWifiObject.setMac(mac);
								}
							}

							if (!isContains) {
								KaraRoom mScanWifiObject = new KaraRoom(name, ipAddress, mac);
								listWifis.add(mScanWifiObject);
							}
						}
					});
				}
			}
		}, 1000L, 5000L);

	}
	
	/**
	 * check if mac of current connection is matched with mac in LAN network
	 * if it is matched, then get ip address of current connection
	 * 
	 */
	private void checkMacAddress() {
		String mac = App.getInstance().getMac();
		XLog.d(TAG, "checkMacAddress mac: " + mac);
		if (mac != null && mac.length() > 0) {
			for (KaraRoom scanWifiObject : listWifis) {
				XLog.d(TAG, "autoStopBroadcast check mac: " + scanWifiObject.getMac());
				if (mac.equals(scanWifiObject.getMac())) {
					String ipKaraokeBox = scanWifiObject.getIp();
					if (ipKaraokeBox != null && !ipKaraokeBox.isEmpty()) {
						String networkCode = App.getInstance().getNetworkCode();
						// The box IP is adopted only when a network code is already stored.
						if (networkCode != null && !networkCode.isEmpty()) {
							App.getInstance().setIp(ipKaraokeBox);
						}
						XLog.d(TAG, "autoStopBroadcast ip: " + App.getInstance().getIp() + " networkcode: "
								+ App.getInstance().getNetworkCode() );
					}
					break;
				}
			}
		}
	}

	/**
	 * stop broadcasting for discover karaoke boxes
	 */
	public void stop() {
		Discoverer.stop();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

}
