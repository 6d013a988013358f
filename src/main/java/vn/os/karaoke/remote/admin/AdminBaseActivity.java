/*
 * Base for the admin screens: removes the window title and listens through XUtil for the
 * "connect_to_box" and "disconnect_to_box" events, closing the screen when the disconnect event
 * arrives. Subclasses can override disconnect to react differently.
 */
package vn.os.karaoke.remote.admin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import vn.os.karaoke.remote.vn.sm.lib.XUtil;

public class AdminBaseActivity extends FragmentActivity {

    /**
     * Registered so the connect event is received, but it takes no action.
     */
    BroadcastReceiver brConnect = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };

    BroadcastReceiver brDisconnect = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            disconnect();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Has to precede setContentView, which is why subclasses call super.onCreate before
        // setting their layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        XUtil.registerEventListener(this, brConnect, "connect_to_box");
        XUtil.registerEventListener(this, brDisconnect, "disconnect_to_box");
    }

    protected void disconnect() {
        finish();
    }

    @Override
    public void onDestroy() {

        // Removes both receivers registered in onCreate before the activity is torn down.
        XUtil.unregisterEventListener(this, brConnect);
        XUtil.unregisterEventListener(this, brDisconnect);
        super.onDestroy();
    }
}
