/*
 * Shows MixCloud search results in an endless list and loads them in pages of 20 through a
 * background LoadingTask. The task uses one of three sources, chosen from the Global flags: a
 * cloud search URL, a command run on the karaoke box, or the box's search service. Every source
 * uses the current size of listSongs as the paging offset, so search() clears the list to start
 * again at offset 0. Each request callback appends any parsed songs and then calls
 * onGetApiComplete, which refreshes the list on the UI thread. A tapped song is sent to the box
 * through SocketManagerV2.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

import vn.os.karaoke.remote.BuildConfig;
import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.adapter.MixCloudAdapter;
import vn.os.karaoke.remote.main.App;
import vn.os.karaoke.remote.main.Global;
import vn.os.karaoke.remote.manager.SocketManagerV2;
import vn.os.karaoke.remote.model.AppConfig;
import vn.os.karaoke.remote.model.MixCloud;
import vn.os.karaoke.remote.model.MixCloudSong;
import vn.os.karaoke.remote.view.EndlessListView;
import vn.os.karaoke.remote.vn.sm.lib.DkApiManager;
import vn.os.karaoke.remote.vn.sm.lib.GsonHelper;
import vn.os.karaoke.remote.vn.sm.lib.IApiCallBack;
import vn.os.karaoke.remote.vn.sm.lib.XLog;

/**
 * Registers itself with the adapter in findView, so song taps arrive in onSongClick.
 */
public class MixCloudFragment extends Fragment implements MixCloudAdapter.OnSongClickListener {
    private static final String TAG = SoundCloudFragment.class.getSimpleName();
    EndlessListView lvMixCloud;
    TextView tvStatus;
    ProgressBar progressBar;
    MixCloudAdapter songAdapter;
    /**
     * Shared by the adapter, which displays it, and by the task callbacks, which append to it. Its
     * size is the offset of the next page.
     */
    ArrayList<MixCloudSong> listSongs = new ArrayList<>();
    /**
     * Holds the most recent task. getData cancels it before starting a new one.
     */
    LoadingTask loadingTask;
    /**
     * Set true when the list asks for more rows, and set false again in onGetApiComplete.
     */
    boolean isLoadMore;
    /**
     * May be set through setKeyword before the view exists. If it is still empty when the task
     * runs, the task replaces it with "nonstop".
     */
    private String keyword;
    private ProgressDialog progressDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_mix_cloud, null);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading_mess));
        progressDialog.setIndeterminate(true);
        findView(view);
        // A keyword stored before the view was created starts a fresh search; otherwise the
        // default first page is loaded.
        if (keyword != null && !keyword.isEmpty()) {
            search(keyword);
        } else {
            getData();
        }
        return view;
    }

    private void findView(View view) {
        tvStatus = (TextView) view.findViewById(R.id.tv_status);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        // The adapter is given listSongs itself, so rows appended by the callbacks appear after
        // notifyDataSetChanged.
        songAdapter = new MixCloudAdapter(getActivity(), listSongs);
        songAdapter.setOnSongClickListener(this);
        lvMixCloud = (EndlessListView) view.findViewById(R.id.lvMixCloud);
        lvMixCloud.setAdapter(songAdapter);
        lvMixCloud.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                isLoadMore = true;
                loadMore();
            }
        });
    }

    /**
     * Loads more only when at least one page is already present. The first page always comes from
     * onCreateView or search, never from scrolling.
     */
    private void loadMore() {
        if (listSongs != null && listSongs.size() > 0) {
            getData();
        }
    }

    private void getData() {
        // Cancels the earlier task. Its success callbacks check isCancelled and drop their data,
        // so stale pages are not appended.
        if (loadingTask != null) {
            loadingTask.cancel(true);
        }
        // The full spinner appears only for the first page. onGetApiComplete hides it again.
        if (listSongs.size() == 0) {
            progressBar.setVisibility(View.VISIBLE);
        }
        loadingTask = new LoadingTask();
        loadingTask.execute();
    }

    public void search(String keyword) {
        this.keyword = keyword;
        // Clearing the list resets the offset to 0. The adapter is notified only when the request
        // completes.
        listSongs.clear();
        getData();
    }

    /**
     * Only stores the keyword and does not fetch. onCreateView uses the stored value.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void onSongClick(MixCloudSong mixCloudSong) {
        // Builds a six-element array in this order: 8, 0, song name, empty string, song URL,
        // uploader name. It is sent as a JSON string with request code 8.
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(8);
        jsonArray.put(0);
        jsonArray.put(mixCloudSong.getName());
        jsonArray.put("");
        jsonArray.put(mixCloudSong.getUrl());
        jsonArray.put(mixCloudSong.getUser().getName());
        SocketManagerV2.getInstance().sendRequestControlBox(getActivity(), (short) 8, jsonArray.toString());
    }

    /**
     * Redraws from listSongs without fetching anything.
     */
    public void refreshData() {
        songAdapter.notifyDataSetChanged();
    }

    private class LoadingTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // The default is written back to the field, so later load-more pages ask for the same
            // term.
            if (keyword == null || keyword.isEmpty()) {
                keyword = "nonstop";
            }
            // Example: with isAndroidBox false, a box version of 150 uses the cloud, 210 runs the
            // box command, and 200 (from 198 to 206) uses the box search service.
            if (Global.isAndroidBox || Global.versionCodeKaraBox < 198) {
                getFromCloud();
            } else if (Global.versionCodeKaraBox >= 207) {
                excFromKaraokeBox();
            } else {
                getFromKaraokeBox();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        /**
         * Updates the views through runOnUiThread because the request callbacks may run off the UI
         * thread. Nothing happens if the fragment has no activity. The status text is shown only
         * when the list is still empty.
         */
        private void onGetApiComplete() {
            isLoadMore = false;
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lvMixCloud.onLoadMoreComplete();
                        progressBar.setVisibility(View.GONE);
                        songAdapter.notifyDataSetChanged();
                        if (listSongs.size() == 0) {
                            tvStatus.setVisibility(View.VISIBLE);
                        } else {
                            tvStatus.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }

        private void getFromCloud() {
            // Default endpoint. It is replaced only by a non-empty first entry of the app config's
            // MixCloud search list.
            String url = "https://api.mixcloud.com/search";
            AppConfig appConfig = App.getInstance().getAppConfig();
            ArrayList<String> configSearchApi = appConfig.getMixcloudSearchApi();
            if (configSearchApi != null && configSearchApi.size() > 0) {
                String mUrl = configSearchApi.get(0);
                if (mUrl != null && mUrl.length() > 0) {
                    url = configSearchApi.get(0);
                }
            }
            Map<String, Object> params = new HashMap<>();
            params.put("limit", 20);
            // Example: with 40 songs loaded, this requests items 40 to 59.
            params.put("offset", listSongs.size());
            params.put("q", keyword);
            params.put("type", "cloudcast");
            XLog.d(TAG, "getFromCloud " + url + " params: " + params.toString());
            DkApiManager.getInstance().get(url, params, new IApiCallBack<String>() {
                @Override
                public void onSuccess(String data, String message) {
                    // A cancelled task neither appends nor calls onGetApiComplete, so the newer
                    // task is left to update the views.
                    if (!isCancelled()) {
                        XLog.d(TAG, "getFromCloud onSuccess");
                        Gson gson = GsonHelper.getGsonSetting();
                        MixCloud mixCloud = gson.fromJson(data, MixCloud.class);
                        if (mixCloud != null && mixCloud.getData() != null) {
                            ArrayList<MixCloudSong> mixCloudSongs = mixCloud.getData();
                            if (mixCloudSongs != null && mixCloudSongs.size() > 0) {
                                listSongs.addAll(mixCloudSongs);
                            }
                        }
                        // Called even when nothing was parsed, so the spinner and the load-more
                        // state are always reset.
                        onGetApiComplete();
                    }
                }

                @Override
                public void onFailed(int code, String message) {
                    XLog.d(TAG, "getFromCloud onFailed");
                    // A failure still completes the load, which hides the spinner and shows the
                    // empty status when there are no songs.
                    onGetApiComplete();
                }
            });
        }

        private void excFromKaraokeBox() {
            String url = "http://" + App.getInstance().getIp() + "/services/search.php?";
            Map<String, Object> params = new HashMap<>();
            // User-agent text made of the build flavor, version name and version code, joined by
            // dashes after "DKv2".
            String agent = String.format("DKv2-%s-%s-%s", BuildConfig.FLAVOR, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE);
            // escape characters that are special inside a double-quoted shell argument
            String safeKeyword = keyword.replace("\\", "\\\\").replace("\"", "\\\"")
                    .replace("$", "\\$").replace("`", "\\`");
            // Example: the keyword a"b becomes --keyword "a\"b". The offset is the current list
            // size, as in the other sources.
            String cmd = "/stb/config/ktv/yousearch-linux-arm --keyword " + "\"" + safeKeyword + "\"" + " --mixcloud --limit 20 --offset " + listSongs.size() + " --agent " + agent;
            XLog.d("cmd: " + cmd);
            // The whole command line is passed as a single query parameter to the box's search
            // service.
            params.put("cmd", cmd);
            XLog.d(TAG, "excFromKaraokeBox " + url + " params: " + params.toString());
            DkApiManager.getInstance().get(url, params, new IApiCallBack<String>() {
                @Override
                public void onSuccess(String data, String message) {
                    if (!isCancelled()) {
                        XLog.d(TAG, "excFromKaraokeBox onSuccess");
                        // A null body skips parsing but still completes the load.
                        if (data != null) {
                            Gson gson = GsonHelper.getGsonSetting();
                            MixCloud mixCloud = gson.fromJson(data, MixCloud.class);
                            if (mixCloud != null) {
                                ArrayList<MixCloudSong> mixCloudSongs = mixCloud.getData();
                                if (mixCloudSongs != null && mixCloudSongs.size() > 0) {
                                    listSongs.addAll(mixCloudSongs);
                                }
                            }
                        }
                        onGetApiComplete();
                    }
                }

                @Override
                public void onFailed(int code, String message) {
                    XLog.d(TAG, "excFromKaraokeBox onFailed");
                    onGetApiComplete();
                }
            });
        }

        private void getFromKaraokeBox() {
            String url = "http://" + App.getInstance().getIp() + "/services/search.php?";
            Map<String, Object> params = new HashMap<>();
            // Older box service: the source is named by "s", and "q" is omitted when the keyword
            // is empty.
            params.put("s", "mixcloud");
            if (keyword != null && keyword.length() > 0) {
                params.put("q", keyword);
            }
            params.put("limit", 20);
            params.put("offset", listSongs.size());
            params.put("type", "cloudcast");
            XLog.d(TAG, "getFromKaraokeBox " + url + " params: " + params.toString());
            DkApiManager.getInstance().get(url, params, new IApiCallBack<String>() {
                @Override
                public void onSuccess(String data, String message) {
                    XLog.d(TAG, "getFromKaraokeBox onSuccess");
                    // When cancelled, only the load-more flag is reset and the views are left to
                    // the newer task.
                    if (isCancelled()) {
                        isLoadMore = false;
                        return;
                    }
                    Gson gson = GsonHelper.getGsonSetting();
                    MixCloud mixCloud = gson.fromJson(data, MixCloud.class);
                    if (mixCloud != null && mixCloud.getData() != null) {
                        // No size check is needed here, because appending an empty list changes
                        // nothing.
                        listSongs.addAll(mixCloud.getData());
                    }
                    onGetApiComplete();
                }

                @Override
                public void onFailed(int code, String message) {
                    XLog.d(TAG, "getFromKaraokeBox onFailed");
                    onGetApiComplete();
                }
            });
        }
    }
}
