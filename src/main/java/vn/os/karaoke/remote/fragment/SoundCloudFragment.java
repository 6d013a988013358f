/*
 * Shows a paged list of SoundCloud tracks and sends a tapped track to the box to play. Each
 * getData cancels any running LoadingTask and starts a new one, whose background step picks one of
 * three sources from the box flags: the public track API, a search command run on the box, or the
 * box's search service. Each source asks for 20 items from offset listSongs.size() and appends
 * them to listSongs, which the adapter shows. onGetApiComplete then updates the status text,
 * spinner and load-more state. search clears the list so the offset restarts at 0, while
 * setKeyword only stores the keyword for the next view creation.
 */
package vn.os.karaoke.remote.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import vn.os.karaoke.remote.BuildConfig;
import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.adapter.SoundCloudAdapter;
import vn.os.karaoke.remote.main.App;
import vn.os.karaoke.remote.main.Global;
import vn.os.karaoke.remote.manager.SocketManagerV2;
import vn.os.karaoke.remote.model.AppConfig;
import vn.os.karaoke.remote.model.SoundCloud;
import vn.os.karaoke.remote.model.SoundCloudFromBox;
import vn.os.karaoke.remote.utils.ToastUtils;
import vn.os.karaoke.remote.view.EndlessListView;
import vn.os.karaoke.remote.vn.sm.lib.DkApiManager;
import vn.os.karaoke.remote.vn.sm.lib.GsonHelper;
import vn.os.karaoke.remote.vn.sm.lib.IApiCallBack;
import vn.os.karaoke.remote.vn.sm.lib.XLog;

public class SoundCloudFragment extends Fragment implements
		SoundCloudAdapter.OnSongClickListener {

	private static final String TAG = SoundCloudFragment.class.getSimpleName();

	/**
	 * Shared with the adapter; its size is the paging offset sent to every source.
	 */
	ArrayList<SoundCloud> listSongs = new ArrayList<>();

	SoundCloudAdapter songAdapter;
	EndlessListView lvSoundCloud;

	TextView tvStatus;
	ProgressBar progressBar;

	private ProgressDialog progressDialog;
	private String keyword;

	LoadingTask loadingTask;
	boolean isLoadMore;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View view = (View) inflater.inflate(R.layout.frag_sound_cloud,
				container, false);
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.loading_mess));
		progressDialog.setIndeterminate(true);
		findView(view);

		// A keyword stored earlier through setKeyword starts a search instead of the default list.
		if(keyword != null && !keyword.isEmpty()) {
			search(keyword);
		} else {
			getData();
		}

		return view;
	}

	private void findView(View view) {
		tvStatus = (TextView) view.findViewById(R.id.tv_status);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);

		songAdapter = new SoundCloudAdapter(getActivity(), listSongs);
		songAdapter.setOnSongClickListener(this);

		lvSoundCloud = (EndlessListView) view.findViewById(R.id.lvSoundCloud);
		lvSoundCloud.setAdapter(songAdapter);

		lvSoundCloud.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				isLoadMore = true;
				loadMore();
			}
		});
	}

	private void loadMore() {
		// Load-more only runs after a first page exists, so it cannot repeat the initial request.
		if (listSongs != null && listSongs.size() > 0) {
			getData();
		}
	}

	private void getData() {

		// The success callbacks check isCancelled, so results of a replaced task are not appended.
		if (loadingTask != null) {
			loadingTask.cancel(true);
		}

		// The full-screen progress bar is shown only when the list is empty.
		if (listSongs.size() == 0) {
			progressBar.setVisibility(View.VISIBLE);
		}

		loadingTask = new LoadingTask();
		loadingTask.execute();
	}

	public void search(String keyword) {
		this.keyword = keyword;
		// Clearing first makes the next request start at offset 0.
		listSongs.clear();
		getData();
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	@Override
	public void onSongClick(SoundCloud soundCloud) {
		// Box builds older than 63 get an update prompt instead of the request.
		if (Global.versionCodeKaraBox >= 63) {
			// Sent with request code 8 as [2, 0, title, "", id, username], in this order.
			JSONArray jsonArray = new JSONArray();
			jsonArray.put(2);
			jsonArray.put(0);
			jsonArray.put(soundCloud.getTitle());
			jsonArray.put("");
			jsonArray.put(soundCloud.getId());
			jsonArray.put(soundCloud.getUser().getUsername());
			SocketManagerV2.getInstance().sendRequestControlBox(getActivity(),
					(short) 8, jsonArray.toString());
		} else {
			ToastUtils.show(getActivity(),
					getString(R.string.suggest_update_software));
		}
	}

	public void refreshData() {
		songAdapter.notifyDataSetChanged();
	}

	// Escapes characters that keep a special meaning inside a double-quoted shell argument
	private static String escapeShellArg(String value) {
		// Backslashes are doubled first, so the backslashes added by the later replacements are
		// not doubled again; for example a"b becomes a\"b.
		return value.replace("\\", "\\\\")
				.replace("\"", "\\\"")
				.replace("$", "\\$")
				.replace("`", "\\`");
	}

	private class LoadingTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// An Android box, or a box build below 198, uses the cloud API; 207 and above runs the
			// search command; builds 198 to 206 use the search service.
			if (Global.isAndroidBox || Global.versionCodeKaraBox < 198) {
				getFromCloud();
			} else if (Global.versionCodeKaraBox >= 207) {
				excFromKaraokeBox();
			} else {
				getFromKaraokeBox();
			}
			return null;
		}

		/**
		 * Runs on success and failure alike, so the spinner and load-more state are released even
		 * when a request fails.
		 */
		private void onGetApiComplete() {
			songAdapter.notifyDataSetChanged();
			if (listSongs.size() == 0) {
				tvStatus.setVisibility(View.VISIBLE);
			} else {
				tvStatus.setVisibility(View.GONE);
			}
			lvSoundCloud.onLoadMoreComplete();
			progressBar.setVisibility(View.GONE);
			isLoadMore = false;
		}

		private void getFromCloud() {
			// Default endpoint; the first non-empty entry of the config's search API list replaces
			// it.
			String url = "https://api.soundcloud.com/tracks";
			//get new api from app config
			AppConfig appConfig = App.getInstance().getAppConfig();
			if (appConfig != null) {
				ArrayList<String> soundcloudSearch = appConfig
					.getSoundcloudSearchApi();
				if (soundcloudSearch != null && soundcloudSearch.size() > 0) {
					String sUrl = soundcloudSearch.get(0);
					if (sUrl != null && sUrl.length() > 0) {
						url = soundcloudSearch.get(0);
					}
				}
			}

			Map<String, Object> params = new HashMap<>();
			params.put("limit", 20);
			// With 40 tracks loaded, the next page asks for limit 20 at offset 40.
			params.put("offset", listSongs.size());
			if (keyword != null && keyword.length() > 0) {
				params.put("q", keyword);
			}
			params.put("client_id", "YOUR_SOUNDCLOUD_CLIENT_ID");

			DkApiManager.getInstance().get(url, params, new IApiCallBack<String>() {
				@Override
				public void onSuccess(String response, String message) {
					if (!isCancelled()) {
						XLog.d(TAG, "getFromCloud onSuccess");
						Gson gson = GsonHelper.getGsonSetting();
						Type listType = new TypeToken<List<SoundCloud>>() {		}.getType();
						ArrayList<SoundCloud> listSoundCloud = gson.fromJson(response, listType);
						if (listSoundCloud != null && listSoundCloud.size() > 0) {
							for (SoundCloud soundCloud : listSoundCloud) {
								// The index is the 0-based position the track takes in listSongs.
								soundCloud.setIndex(listSongs.size());
								listSongs.add(soundCloud);
							}
						}
						onGetApiComplete();
					}
				}

				@Override
				public void onFailed(int code, String message) {
					XLog.d(TAG, "getFromCloud onFailed " + message);
					onGetApiComplete();
				}
			});
		}

		private void excFromKaraokeBox() {
			String url = "http://" + App.getInstance().getIp() + "/services/search.php?";
			Map<String,Object> map = new HashMap<>();

			String agent = String.format("DKv2-%s-%s-%s", BuildConfig.FLAVOR, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE);

			// With no keyword, the config's default tag is used, or "nonstop" if that is empty;
			// this writes the field, so later pages keep the same keyword.
			if (keyword == null || keyword.length() == 0) {
				// keyword default
				AppConfig appConfig = App.getInstance().getAppConfig();
				if (appConfig != null) {
					AppConfig.Tags tags = appConfig.getTags();
					if (tags != null) {
						String soundcloudTag = tags.getSoundcloudDefault();
						if (soundcloudTag != null && soundcloudTag.length() > 0) {
							keyword = soundcloudTag;
						}
					}
				}
			}
			if (keyword == null || keyword.length() == 0) {
				keyword = "nonstop";
			}

			// The keyword is escaped and wrapped in double quotes, and the agent carries the build
			// flavor, version name and version code.
			String cmd = "/stb/config/ktv/yousearch-linux-arm"
				+ " --keyword \"" + escapeShellArg(keyword) + "\""
				+ " --soundcloud"
				+ " --limit "+ 20
				+ " --offset " + listSongs.size()
				+ " --agent " + agent;

			XLog.d("cmd: " + cmd);
			map.put("cmd", cmd);

			DkApiManager.getInstance().get(url, map, new IApiCallBack<String>() {
				@Override
				public void onSuccess(String data, String message) {
					if (!isCancelled()) {
						XLog.d(TAG, "excFromKaraokeBox onSuccess");
						if (data != null) {
							Gson gson = GsonHelper.getGsonSetting();
							SoundCloudFromBox soundCloudFromBox = gson.fromJson(data, SoundCloudFromBox.class);
							if (soundCloudFromBox != null) {
								ArrayList<SoundCloud> listSoundCloud = soundCloudFromBox.getCollection();
								if (listSoundCloud != null && listSoundCloud.size() > 0) {
									// Tracks from this source are added without setIndex, unlike
									// those from the other two sources.
									listSongs.addAll(listSoundCloud);
								}
							}
						}
						onGetApiComplete();
					}
				}

				@Override
				public void onFailed(int code, String message) {
					XLog.d(TAG, "excFromKaraokeBox onFailed " + message);
					onGetApiComplete();
				}
			});
		}

		private void getFromKaraokeBox() {
			String url = "http://" + App.getInstance().getIp() + "/services/search.php?";
			Map<String,Object> map = new HashMap<>();
			map.put("s", "soundcloud");
			if (keyword != null && keyword.length() > 0) {
				map.put("q", keyword);
			}
			map.put("limit", 20);
			map.put("offset", listSongs.size());

			DkApiManager.getInstance().get(url, map, new IApiCallBack<String>() {
				@Override
				public void onSuccess(String response, String message) {
					// A cancelled task still clears isLoadMore here, though nothing is appended.
					if (isCancelled()) {
						isLoadMore = false;
					} else {
						XLog.d(TAG, "getFromKaraokeBox onSuccess");
						Gson gson = GsonHelper.getGsonSetting();
						Type listType = new TypeToken<List<SoundCloud>>() {		}.getType();
						ArrayList<SoundCloud> listSoundCloud = gson.fromJson(response, listType);
						if (listSoundCloud != null && listSoundCloud.size() > 0) {
							for (SoundCloud soundCloud : listSoundCloud) {
								soundCloud.setIndex(listSongs.size());
								listSongs.add(soundCloud);
							}
						}

						onGetApiComplete();
					}
				}

				@Override
				public void onFailed(int code, String message) {
					XLog.d(TAG, "getFromKaraokeBox onFailed " + message);
					onGetApiComplete();
				}
			});
		}
	}
}
