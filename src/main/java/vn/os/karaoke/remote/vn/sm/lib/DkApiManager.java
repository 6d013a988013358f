/*
 * Sends GET requests through one lazily built Retrofit client and reports each outcome to an
 * IApiCallBack. getInstance must run first, because it also builds the shared retrofit and api
 * fields that get relies on. The shorter overloads pass null for the missing maps and funnel into
 * the four-argument get.
 */
package vn.os.karaoke.remote.vn.sm.lib;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class DkApiManager {

    public static final String TAG = DkApiManager.class.getSimpleName();

    static DkApiManager apiManager;
    static Retrofit retrofit;
    static Api api;

    public static DkApiManager getInstance() {
        if(apiManager == null) {
            apiManager = new DkApiManager();
            // Retrofit requires a base URL; an absolute apiEnd passed through @Url replaces it,
            // while a relative one is resolved against it.
            retrofit = new Retrofit.Builder().baseUrl("http://www.google.com").
                    addConverterFactory(ScalarsConverterFactory.create()).build();
            api = retrofit.create(Api.class);
        }

        return apiManager;
    }

    public void get(String apiEnd, IApiCallBack<String> callBack) {
        get(apiEnd, null, null, callBack);
    }

    public void get(String apiEnd, Map<String, Object> params, IApiCallBack<String> callBack) {
        get(apiEnd, params, null, callBack);
    }

    public void get(String apiEnd, Map<String, Object> params,
                    Map<String, Object> header,
                    final IApiCallBack<String> callBack) {

        // Retrofit rejects a null @QueryMap or @HeaderMap, so null maps become empty ones.
        params = params == null ? new HashMap<String, Object>() : params;
        header = header == null ? new HashMap<String, Object>() : header;

        Call<String> rs = api.get(apiEnd, params, header);
        rs.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                XLog.d("onResponse");

                if (callBack != null) {
                    if (response.isSuccessful()) {
                        // An exception thrown inside onSuccess is caught and logged here and never
                        // reaches onFailed.
                        try {
                            String json = response.body();
                            callBack.onSuccess(json, response.message());
                        } catch (Exception e) {
                            XLog.printStackTrace(e);
                        }
                    } else {
                        // A non-2xx response reports its HTTP status, for example 404, as errCode.
                        callBack.onFailed(response.code(), response.message());
                    }

                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                XLog.d(TAG, "onFailure " + t.getMessage());
                if (callBack != null) {
                    // -1 marks a transport failure that has no HTTP status.
                    callBack.onFailed(-1, t.getMessage());
                }
            }

        });
    }
}
