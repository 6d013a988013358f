package vn.os.karaoke.remote.vn.sm.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

/**
 * The app's events, e.g. "connect_to_box" or "reload_data", sent inside the app only and
 * delivered to the receivers on the main thread. They may be sent from any thread.
 */
public class XUtil {

    public static void registerEventListener(Context context, BroadcastReceiver receiver, String action) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(action));
    }

    /**
     * Removes every registration of the receiver.
     */
    public static void unregisterEventListener(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    public static void sendEvent(Context context, String action) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }

    /**
     * The extras are readable both as intent.getBundleExtra("data") and as intent.getExtras().
     */
    public static void sendEvent(Context context, String action, Bundle extras) {
        Intent intent = new Intent(action);
        intent.putExtra("data", extras);
        intent.putExtras(extras);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Whether the phone has a connected network.
     */
    public static boolean hasNetworkConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
