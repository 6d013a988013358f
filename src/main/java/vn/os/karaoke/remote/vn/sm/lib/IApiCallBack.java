/*
 * Receives an asynchronous result, either a value or an error code.
 */
package vn.os.karaoke.remote.vn.sm.lib;

public interface IApiCallBack<T> {
    void onSuccess(T json, String message);
    void onFailed(int errCode, String message);
}
