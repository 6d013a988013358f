/*
 * Persists InternalConfig as UTF-8 JSON under one fixed name in the app's private files directory.
 * init reads it and hands the result to App, falling back to a fresh InternalConfig. writeToFile
 * overwrites the same file. Both use GsonHelper's shared settings, and both log errors instead of
 * throwing.
 */
package vn.os.karaoke.remote.manager;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

import vn.os.karaoke.remote.main.App;
import vn.os.karaoke.remote.vn.sm.lib.GsonHelper;
import vn.os.karaoke.remote.vn.sm.lib.XLog;

/**
 * Reads and writes the InternalConfig file, JSON in the app's private files.
 */
public class InternalConfigManager {

	private static final String TAG = InternalConfigManager.class.getName();
	private static final String FILE_NAME = "internal_config.json";
	private static InternalConfigManager instance = null;

	/**
	 * Lazily created under the class lock, so concurrent first calls share one instance.
	 */
	public synchronized static InternalConfigManager getInstance() {
		if (instance == null) {
			instance = new InternalConfigManager();
		}
		return instance;
	}

	/**
	 * Loads the saved config into App. Without a readable file the defaults of InternalConfig
	 * are used; keys missing from the file keep their defaults too.
	 */
	public void init(Context context) {
		InternalConfig internalConfig = null;
		File file = new File(context.getFilesDir(), FILE_NAME);
		if (file.exists()) {
			try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
				Gson gson = GsonHelper.getGsonSetting();
				internalConfig = gson.fromJson(reader, InternalConfig.class);
			} catch (Exception e) {
				XLog.e(TAG, "init read error: " + e.getMessage());
			}
		}
		// Also covers an empty file, for which Gson's fromJson returns null.
		if (internalConfig == null) {
			internalConfig = new InternalConfig();
		}
		App.getInstance().setInternalConfig(internalConfig);
	}

	public void writeToFile(Context context, InternalConfig internalConfig) {
		File file = new File(context.getFilesDir(), FILE_NAME);
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
			Gson gson = GsonHelper.getGsonSetting();
			gson.toJson(internalConfig, writer);
		} catch (Exception e) {
			// Failures are only logged, so callers get no signal that the save did not happen.
			XLog.e(TAG, "writeToFile error: " + e.getMessage());
		}
	}
}
