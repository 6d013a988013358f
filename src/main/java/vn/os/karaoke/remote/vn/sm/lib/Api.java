/*
 * Declares a Retrofit GET call that takes its URL, query parameters and headers on each call and
 * returns the body as a string.
 */
package vn.os.karaoke.remote.vn.sm.lib;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface Api {
    @GET
    Call<String> get(@Url String url,
                          @QueryMap Map<String, Object> params,
                          @HeaderMap Map<String, Object> headers);
}
