/*
 * Shows YouTube search results in an endless list and sends a chosen video to the karaoke box. A
 * search clears the shared result list and page token. getData then starts a LoadingTask, which
 * queries either a cloud search API or the box's own search service, depending on Global flags and
 * the box version. Each response appends to listVideo, stores the next page token and updates the
 * progress bar, status text and load-more state. Scrolling to the end calls getData again with the
 * stored token, and an empty or null token ends paging.
 */
package vn.os.karaoke.remote.fragment;

import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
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
import java.util.Random;

import org.json.JSONArray;

import vn.os.karaoke.remote.BuildConfig;
import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.adapter.YoutubeVideoAdapter;
import vn.os.karaoke.remote.main.App;
import vn.os.karaoke.remote.main.Global;
import vn.os.karaoke.remote.manager.SocketManagerV2;
import vn.os.karaoke.remote.model.AHModel;
import vn.os.karaoke.remote.model.AHVideo;
import vn.os.karaoke.remote.model.AppConfig;
import vn.os.karaoke.remote.model.BoxYoutubeData;
import vn.os.karaoke.remote.model.BoxYoutubeVideo;
import vn.os.karaoke.remote.utils.ToastUtils;
import vn.os.karaoke.remote.view.EndlessListView;
import vn.os.karaoke.remote.vn.sm.lib.DkApiManager;
import vn.os.karaoke.remote.vn.sm.lib.GsonHelper;
import vn.os.karaoke.remote.vn.sm.lib.IApiCallBack;
import vn.os.karaoke.remote.vn.sm.lib.XLog;

public class YoutubeFragment extends Fragment implements YoutubeVideoAdapter.IYoutubeVideoAdapterCallBack{
    private static final String TAG = "YoutubeFragment";
    ProgressBar progressBar;
    TextView tvStatus;
    EndlessListView lvYoutube;
    private ProgressDialog progressDialog;
    // youtube
    private String textSearch = "";
    private YoutubeVideoAdapter youtubeVideoAdapter;
    /**
     * The same instance is handed to the adapter in findView, so results appear by mutating this
     * list and calling notifyDataSetChanged; assigning a new list would detach it from the list
     * view.
     */
    private ArrayList<BoxYoutubeVideo> listVideo = new ArrayList();
    /**
     * Empty means request the first page; after a response it holds the server's next-page value,
     * and a null or empty value stops further load-more requests.
     */
    String nextPageToken = "";
    private boolean isLoadFromAnhHai = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_youtube, container, false);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading_mess));
        progressDialog.setIndeterminate(true);
        findView(view);
        // A stored query, from setTextSearch or an earlier search, restarts from the first page;
        // otherwise getData continues with the current list and token.
        if (textSearch != null && !textSearch.equals("")) {
            search(textSearch);
        } else {
            getData();
        }

        return view;
    }

    public void findView(View view) {
        tvStatus = (TextView) view.findViewById(R.id.tv_status);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        lvYoutube = (EndlessListView) view.findViewById(R.id.lvYoutube);
        // Only later pages come through here; the first page is requested by onCreateView or
        // search.
        lvYoutube.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Past the first page, no next token means there is nothing more to load.
                if (nextPageToken == null || nextPageToken.isEmpty()) {
                    // Completing without a request lets the list leave its loading state.
                    lvYoutube.onLoadMoreComplete();
                    return;
                }
                getData();
            }
        });
        youtubeVideoAdapter = new YoutubeVideoAdapter(getActivity(), listVideo);
        youtubeVideoAdapter.setiYoutubeVideoAdapterCallBack(this);
        lvYoutube.setAdapter(youtubeVideoAdapter);
    }


    public void search(String textSearch) {
        this.textSearch = textSearch;
        // remove all item
        listVideo.clear();
        // search can be called before onCreateView has built the adapter, hence the guard.
        if (youtubeVideoAdapter != null) {
            youtubeVideoAdapter.notifyDataSetChanged();
        }
        // Resetting the token makes the next request fetch page one of the new query instead of
        // continuing the old one.
        nextPageToken = "";
        getData();
    }

    /**
     * Only stores the query; the fetch happens when onCreateView runs.
     */
    public void setTextSearch(String textSearch) {
        this.textSearch = textSearch;
    }

    private void getData() {
        // Cancelling marks the old task so the isCancelled check in its callback drops its
        // response; without this a slow earlier search could append stale results to the new list.
        if (loadingTask != null) {
            loadingTask.cancel(true);
        }
        // The progress bar appears only while the list is empty, which is the first page; later
        // pages rely on the list's load-more state.
        if (listVideo.size() == 0) {
            progressBar.setVisibility(View.VISIBLE);
        }
        loadingTask = new LoadingTask();
        loadingTask.execute();
    }

    boolean isLoadMore;
    /**
     * Latest task started by getData, kept so the next call can cancel it.
     */
    LoadingTask loadingTask;

    /**
     * doInBackground only picks a source and starts the request; results are applied in the
     * DkApiManager callbacks.
     */
    private class LoadingTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // Global.isAndroidBox or a box version below 198 uses the cloud API. Version 207 or
            // higher sends a command line to the box, and versions 198 to 206 send query
            // parameters; for example, version 200 takes getFromKaraokeBox(false).
            if (Global.isAndroidBox || Global.versionCodeKaraBox < 198) {
                getFromCloud();
            }else {
                if (Global.versionCodeKaraBox >= 207){
                    getFromKaraokeBox(true);
                }else {
                    getFromKaraokeBox(false);
                }
            }

            return null;
        }

        /**
         * A built-in URL is used unless AppConfig supplies a non-empty search API.
         */
        private void getFromCloud() {
            String url = "http://ytdl.api.example/yt/search";
            AppConfig appConfig = App.getInstance().getAppConfig();
            if (appConfig != null) {
                String youtubeSearchApi = appConfig.getYoutubeSearchApi();
                if (youtubeSearchApi != null && youtubeSearchApi.length() > 0) {
                    url = youtubeSearchApi;
                }
            }

            String androidId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
            String deviceName = Build.MODEL;
            String osVersion = String.format("Android:%s", Build.VERSION.RELEASE);
            String versionName = "";
            String versionCode = "";

            // If the package lookup fails, versionName and versionCode stay empty strings and the
            // request still goes out.
            try {
                PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                versionName = pInfo.versionName;
                versionCode = String.valueOf(pInfo.versionCode);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // For release 9 the os part is "Android:9", giving a ua of the form
            // dn:<model>~os:Android:9~vn:<name>~vc:<code>.
            String UA = String.format("dn:%s~os:%s~vn:%s~vc:%s", deviceName, osVersion, versionName, versionCode);
            String IP = Global.publicIP;
            String q = textSearch;
            Map<String, Object> map = new HashMap<>();
            map.put("ua", UA);
            map.put("mac", androidId);
            map.put("dn", deviceName);
            map.put("os", osVersion);
            map.put("vn", versionName);
            map.put("vc", versionCode);
            map.put("ip", IP);
            map.put("q", q);

            // next_url is sent only when continuing a query past its first page.
            if (nextPageToken != null && nextPageToken.length() > 0) {
                map.put("next_url", nextPageToken);
            }

            DkApiManager.getInstance().get(url, map, new IApiCallBack<String>() {
                @Override
                public void onSuccess(String dataResponse, String message) {
                    XLog.d(TAG, "getFromKaraokeBox onSuccess");
                    // isCancelled refers to the enclosing LoadingTask, so responses from a task
                    // replaced by a newer getData call are ignored.
                    if (isCancelled()) {
                        isLoadMore = false;
                        return;
                    }

                    try {
                        Gson gson = GsonHelper.getGsonSetting();
                        AHModel data = gson.fromJson(dataResponse, AHModel.class);
                        if (data != null) {
                            // The server's next_url becomes the token for the next page; a null
                            // value stops paging in onLoadMore.
                            nextPageToken = data.getNext_url();
                            for(AHVideo item: data.getList()){
                                BoxYoutubeVideo video = new BoxYoutubeVideo();
                                video.setVideoId(String.valueOf(item.getVideo_id()));
                                video.setTitle(item.getTitle());
                                video.setThumb(item.getThumb());
                                listVideo.add(video);
                            }
                        }
                    }catch (Exception ex){
                        // Parse errors are logged, and the UI updates below still run, so the
                        // spinner and load-more state are finished either way.
                        XLog.printStackTrace(ex);
                    }

                    youtubeVideoAdapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                    lvYoutube.onLoadMoreComplete();
                    // The status text shows only when nothing has loaded at all.
                    if (listVideo.size() == 0) {
                        tvStatus.setVisibility(View.VISIBLE);
                    } else {
                        tvStatus.setVisibility(View.GONE);
                    }
                    XLog.d(TAG, "getFromKaraokeBox finish");
                    if (isLoadMore) {
                        isLoadMore = false;
                    }
                }

                @Override
                public void onFailed(int code, String message) {
                    // On failure the list keeps what it already had and the token is unchanged, so
                    // scrolling again retries the same page.
                    XLog.d(TAG, "getFromKaraokeBox onFailed code: " + code + " message: " + message);
                    progressBar.setVisibility(View.GONE);
                    lvYoutube.onLoadMoreComplete();
                    if(listVideo.size() == 0){
                        tvStatus.setVisibility(View.VISIBLE);
                    }else{
                        tvStatus.setVisibility(View.GONE);
                    }
                    if (isLoadMore) {
                        isLoadMore = false;
                    }
                }
            });
        }

        private void getFromKaraokeBox(boolean withCmd) {
            XLog.d(TAG, "getFromKaraokeBox");
            Map<String, Object> map = new HashMap<>();
            if (withCmd) {
                // The agent has the form DKv2-<flavor>-<versionName>-<versionCode>, built from
                // BuildConfig.
                String agent = String.format("DKv2-%s-%s-%s", BuildConfig.FLAVOR, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE);
                // Keyword and page token are escaped before being placed inside double quotes in
                // the command; for a query a"b$ the argument becomes --keyword "a\"b\$".
                String keyword = escapeForDoubleQuotes(textSearch);
                String cmd = "/stb/config/ktv/yousearch-linux-arm --keyword \"" + keyword + "\" ";
                if (nextPageToken != null && nextPageToken.length() > 0) {
                    cmd += " --page-token \"" + escapeForDoubleQuotes(nextPageToken) + "\"";
                }
                cmd += " --agent " + agent;
                XLog.d("cmd: " + cmd);
                map.put("cmd", cmd);
            } else {
                map.put("s", "youtube");
                map.put("q", textSearch);
                map.put("maxResults", 40);
                map.put("type", "video");
                map.put("part", "snippet");
                if (nextPageToken != null && !nextPageToken.equals("")) {
                    map.put("pageToken", nextPageToken);
                }
                ArrayList<String> youtube_keys = null;
                if (App.getInstance().getAppConfig() != null) {
                    youtube_keys = App.getInstance().getAppConfig().getYoutube_keys();
                }
                if (youtube_keys != null && youtube_keys.size() > 0) {
                    // One configured key is picked at random per request; with three keys
                    // nextInt(3) yields index 0, 1 or 2. With no keys the key parameter is
                    // omitted.
                    String apiKey = youtube_keys.get(new Random().nextInt(youtube_keys.size()));
                    map.put("key", apiKey);
                }
            }


            // Both box variants call the same search service on the connected box's IP; only the
            // parameters differ.
            String url = "http://" + App.getInstance().getIp() + "/services/search.php?";
            DkApiManager.getInstance().get(url, map, new IApiCallBack<String>() {
                @Override
                public void onSuccess(String data, String message) {
                    XLog.d(TAG, "getFromKaraokeBox onSuccess");
                    if (isCancelled()) {
                        isLoadMore = false;
                        return;
                    }

                    try {
                        Gson gson = GsonHelper.getGsonSetting();
                        BoxYoutubeData youtube = gson.fromJson(data, BoxYoutubeData.class);
                        // If the body is null or cannot be parsed, the exception is thrown before
                        // this assignment and swallowed, leaving the list and token unchanged
                        // while the UI steps below still run.
                        nextPageToken = youtube.getNextUrl();

                        if (youtube.getList() != null) {
                            ArrayList<BoxYoutubeVideo> youtubeVideos = youtube.getList();
                            listVideo.addAll(youtubeVideos);
                        }
                    }catch (Exception ex){

                    }
                    youtubeVideoAdapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                    lvYoutube.onLoadMoreComplete();
                    if (listVideo.size() == 0) {
                        tvStatus.setVisibility(View.VISIBLE);
                    } else {
                        tvStatus.setVisibility(View.GONE);
                    }
                    isLoadMore = false;
                }

                @Override
                public void onFailed(int code, String message) {
                    XLog.d(TAG, "getFromKaraokeBox onFailed code: " + code + " message: " + message);

                    progressBar.setVisibility(View.GONE);
                    lvYoutube.onLoadMoreComplete();
                    if (listVideo.size() == 0) {
                        tvStatus.setVisibility(View.VISIBLE);
                    } else {
                        tvStatus.setVisibility(View.GONE);
                    }
                    isLoadMore = false;
                }
            });
        }
    }


    @Override
    public void onClickVideo(BoxYoutubeVideo youtubeVideo) {
        // Boxes below version 63 get an update prompt instead of the request.
        if (Global.versionCodeKaraBox >= 63){
            // The payload is the JSON array [2, 0, title, "", videoId, "YOUTUBE"], sent with
            // request code 8.
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(2);
            jsonArray.put(0);
            jsonArray.put(youtubeVideo.getTitle());
            jsonArray.put("");
            jsonArray.put(youtubeVideo.getVideoId());
            jsonArray.put("YOUTUBE");
            SocketManagerV2.getInstance().sendRequestControlBox(getActivity(), (short) 8, jsonArray.toString());
        }else{
            ToastUtils.show(getActivity(),  getString(R.string.suggest_update_software));
        }
    }

    /**
     * Re-renders the current results without fetching.
     */
    public void refreshData() {
        youtubeVideoAdapter.notifyDataSetChanged();
    }

    // escape characters that are special inside double quotes in a shell
    private static String escapeForDoubleQuotes(String value) {
        // Null passes through unchanged.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so that the backslashes added before quote, dollar and
        // backtick are not doubled again; for a\b"c the result is a\\b\"c.
        return value.replace("\\", "\\\\")
                .replace("\"", "\\\"").replace("$", "\\$").replace("`", "\\`");
    }
}
