package vn.os.karaoke.remote.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts. showInUIThread may be called from any thread, e.g. a socket callback.
 */
public class ToastUtils {

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Posts the toast to the main thread. Nothing is shown when the context is already gone
     * (null), as for a fragment no longer attached.
     */
    public static void showInUIThread(final Context context, final String message) {
        if (context == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                show(context, message);
            }
        });
    }
}
