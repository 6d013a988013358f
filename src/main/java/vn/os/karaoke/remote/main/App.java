/*
 * Holds process-wide state for the remote: the single instance, settings such as box IP, MAC,
 * network code, tablet IP, location, language and first-open flag, the app config and the
 * analytics tracker. Most setters cache the value in a field and write it to DataStore, and
 * getters reload it from DataStore when the field is null or empty. onCreate registers for process
 * lifecycle events so box discovery runs only while the app is in the foreground. It then sets up
 * the stores and image loader the getters rely on and applies the saved language to resources.
 * checkOnline starts a thread that pings a host every 30 seconds while the app is in the
 * foreground.
 */
package vn.os.karaoke.remote.main;

import android.app.Application;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Locale;

import vn.os.karaoke.remote.manager.DiscovererManager;
import vn.os.karaoke.remote.manager.InternalConfig;
import vn.os.karaoke.remote.manager.InternalConfigManager;
import vn.os.karaoke.remote.model.AppConfig;
import vn.os.karaoke.remote.vn.sm.lib.DataStore;
import vn.os.karaoke.remote.vn.sm.lib.GsonHelper;
import vn.os.karaoke.remote.vn.sm.lib.XLog;

public class App extends Application implements LifecycleObserver {
	
	private Tracker mTracker;
    /**
     * Set first in onCreate; getInstance returns null before that.
     */
    private static App instance = null;
    private String ip, mac, tabletIp, networkCode, location, language;
    /**
     * volatile because the checkOnline thread writes isOnline while other threads read it;
     * inHotspotMode also starts as false.
     */
    private volatile boolean inHotspotMode, isOnline = false;
    /**
     * -1 means the flag has not been read from DataStore yet.
     */
    private int isFirstTimeOpenApp = -1;
    private AppConfig appConfig;
    private InternalConfig internalConfig;

    /**
     * ProcessLifecycleOwner sends ON_STOP for the whole process when none of its activities is
     * visible, not for each activity, so discovery stops only when the app leaves the screen.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        Global.isAppForegrounded = false;
        DiscovererManager.getInstance().stop();
        //App in background
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        Global.isAppForegrounded = true;
        DiscovererManager.getInstance().start(getApplicationContext());
        // App in foreground
    }

    @Override
    public void onCreate() {
        // Set before anything else so that calls below, such as getInstance().getLanguage(), find
        // it.
        instance = this;
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        // DataStore has to be ready before any setting is read, including the language read
        // further down.
        DataStore.init(getApplicationContext());
        InternalConfigManager.getInstance().init(getApplicationContext());

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
        		App.this).build();
        ImageLoader.getInstance().init(config);

        mTracker = getDefaultTracker();

        // Below API 17 the locale goes through the old Configuration.locale field on a fresh
        // Configuration; from 17 on, setLocale changes the current configuration. Any language
        // other than en falls back to Vietnamese.
        if(Build.VERSION.SDK_INT < 17) {
    		if(getInstance().getLanguage().equals("en")) {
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
            // Only a language is set on this path, with no country, unlike the pre-17 path.
            conf.setLocale(new Locale(language_code.toLowerCase()));
            res.updateConfiguration(conf, dm);
        }
        
        super.onCreate();
    }

    public static App getInstance() {
        return instance;
    }

	// ------------------------------ App Config ------------------------------

	public void setAppConfig(AppConfig appConfig) {
		// The config is kept in memory and saved as JSON under app_config; commit writes it at
		// once.
		this.appConfig = appConfig;
		Gson gson = GsonHelper.getGsonSetting();
		String data = gson.toJson(appConfig);
		DataStore.getInstance().saveString("app_config", data).commit();
	}

	/**
	 * Restores the config from the JSON that setAppConfig saved; it stays null if nothing was
	 * saved.
	 */
	public AppConfig getAppConfig() {
		if (appConfig == null) {
			Gson gson = GsonHelper.getGsonSetting();
			String data = DataStore.getInstance().getString("app_config", null);
			if (data != null && data.length() > 0) {
				this.appConfig = gson.fromJson(data, AppConfig.class);
			}
		}
		return this.appConfig;
	}

	// ------------------------------ Analytics ------------------------------

    synchronized public Tracker getDefaultTracker() {
        // synchronized so two callers cannot both create a tracker; hits are sent in batches every
        // 1800 seconds.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.setLocalDispatchPeriod(1800);
            mTracker = analytics.newTracker("UA-00000000-0");
        }
        return mTracker;
    }

    public void sendSreenName(String screenName) {
        // mTracker is set in onCreate, so the send methods rely on onCreate having run.
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void sendEvent(String categoryId, String actionId, String labelId) {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(categoryId).setAction(actionId).setLabel(labelId)
                .setValue(0).build());
    }

    public void sendEvent(String categoryId, String actionId, String labelId,
                          long value) {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(categoryId).setAction(actionId).setLabel(labelId)
                .setValue(value).build());
    }

	// ------------------------------ IP ------------------------------

    public String getIp() {
    	// An empty string counts as unset, so the stored value replaces it.
    	if(ip == null || ip.equals("")) {
    		ip = DataStore.getInstance().getString("ip", null);
    	}
        return ip;
    }

    public void setIp(String ip) {
        DataStore.getInstance().saveString("ip", ip).commit();
        this.ip = ip;
    }

    /**
     * Clears only the cached fields; the stored values stay, so getIp and getNetworkCode load them
     * again on their next call.
     */
    public void onDestroy() {
        ip = null;
        networkCode = null;
    }

	// ------------------------------ Network Code ------------------------------

    public void setInHotspotMode(boolean inHotspotMode) {
        this.inHotspotMode = inHotspotMode;
    }

    public boolean isInHotspotMode() {
        return inHotspotMode;
    }

    public void setNetworkCode(String networkCode) {
        DataStore.getInstance().saveString("key_network_code", networkCode).commit();
        this.networkCode = networkCode;
    }
    
    public String getNetworkCode(){
    	if(this.networkCode == null || this.networkCode.equals("")) {
    		// Defaults to an empty string, where the IP, tablet IP, location and MAC getters
    		// default to null.
    		this.networkCode = DataStore.getInstance().getString("key_network_code", "");
    	}

        return this.networkCode;
    }

	// ------------------------------ Tablet Ip ------------------------------

    public String getTabletIp() {
    	if(tabletIp == null || tabletIp.equals("")) {
    		tabletIp = DataStore.getInstance().getString("tabletIp", null);
    	}
		return tabletIp;
	}

	public void setTabletIp(String tabletIp) {
		DataStore.getInstance().saveString("tabletIp", tabletIp).commit();
		this.tabletIp = tabletIp;
	}
	
	// -----------------------------------------------------------------------------------

	public String getLocation() {
    	if(location == null || location.equals("")) {
    		location = DataStore.getInstance().getString("location", null);
    	}
		return location;
	}
	
	public void setLocation(String location){
		DataStore.getInstance().saveString("location", location).commit();
		this.location = location;
	}
	
	// -----------------------------------------------------------------------------------
	
	public String getMac() {
		if(mac == null || mac.equals("")) {
			mac = DataStore.getInstance().getString("mac", null);
		}
		return mac;
	}
	
	public void setMac(String mac){
		DataStore.getInstance().saveString("mac", mac).commit();
		this.mac = mac;
	}
	
	// -----------------------------------------------------------------------------------

	public InternalConfig getInternalConfig() {
		return internalConfig;
	}

	public void setInternalConfig(InternalConfig internalConfig) {
		this.internalConfig = internalConfig;
	}

	/**
	 * Unlike setInternalConfig, this also writes the config to a file through
	 * InternalConfigManager.
	 */
	public void saveInternalConfig(InternalConfig internalConfig) {
		this.internalConfig = internalConfig;
		InternalConfigManager.getInstance().writeToFile(getApplicationContext(), internalConfig);
	}

	//---------------------------------------------------------------------------------------
    public void setLanguage(String language){
    	DataStore.getInstance().saveString("language", language);
    	this.language = language;
    }
    
    public String getLanguage(){
    	if(this.language == null || this.language.equals("")){
    		// Defaults to vi when nothing is stored; both App and BaseActivity treat any value
    		// other than en as Vietnamese.
    		this.language = DataStore.getInstance().getString("language", "vi");
    	}
    	return this.language;
    }

	//-------------------------------------------------

	public void setIsFirstTimeOpenApp(int isFirstTimeOpenApp) {
		DataStore.getInstance().saveInt("isFirstTimeOpenApp", isFirstTimeOpenApp).commit();
		this.isFirstTimeOpenApp = isFirstTimeOpenApp;
	}

	public int getIsFirstTimeOpenApp() {
		if(isFirstTimeOpenApp == -1) {
			// Defaults to 1 when nothing is stored, and AddFavoriteActivity shows no empty-search
			// message while it is 1.
			isFirstTimeOpenApp = DataStore.getInstance().getInt("isFirstTimeOpenApp", 1);
		}
		return isFirstTimeOpenApp;
	}

	//--------------------------------- Internet --------------------------------------------

	public boolean isOnline() {
		return isOnline;
	}

    /**
     * Each call starts a thread that loops for the life of the process. Each pass sends one ping
     * and waits at most 1 second for a reply, and exit code 0 counts as online. While the app is
     * in the background a pass only sleeps and leaves isOnline as it was. Any exception, including
     * an interrupted sleep, sets isOnline to false and the loop goes on.
     */
    public void checkOnline() {
		Thread thrCheckOnline = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						if(Global.isAppForegrounded) {
							String url = "www.google.com";
							XLog.d("App", "ping -c 1 -W 1 " + url);
							Process process = java.lang.Runtime.getRuntime().exec("ping -c 1 -W 1 " + url);
							// waitFor blocks this thread until ping exits, so a pass takes the
							// ping time plus the 30-second sleep.
							int returnVal = process.waitFor();
							process.destroy();
							isOnline = (returnVal == 0);
							XLog.d("App", "isOnline: "+isOnline);
						}
						Thread.sleep(30000); // recheck every 30 seconds
					} catch (Exception e) {
						isOnline = false;
						e.getLocalizedMessage();
						XLog.d("App", "isOnline = false, error: "+e.getLocalizedMessage());
					}
				}
			}
		});
		thrCheckOnline.start();
    }
}
