/*
 * Wraps a non-cancelable Dialog that runs the first database sync. createDialog builds the views,
 * registers this object as the SyncDb callback and listens for the "disconnect_to_box" event. The
 * first OK press hides the button and starts SyncDb.syncData. Progress callbacks spin an icon and
 * show the percentage. Success, failure, low storage, no IP and disconnect all stop the spinner,
 * show a message, set isCancel and bring OK back, so the next press dismisses the dialog and
 * unregisters the receiver.
 */
package vn.os.karaoke.remote.utils;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.TimerTask;

import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.main.Global;
import vn.os.karaoke.remote.main.MainActivity;
import vn.os.karaoke.remote.manager.SyncDb;
import vn.os.karaoke.remote.vn.sm.lib.XUtil;

public class DialogUpdateDataFirst implements View.OnClickListener, SyncDb.SyncDbCallBack {
    Context mContext;
    Dialog dialog;

    LinearLayout llBtnOk;
    ImageView imvUpdate;

    TextView txtTitle;
    TextView txtMessage;

    Button btnOK;
    RotateAnimation rotate;

    /**
     * Reacts to the "disconnect_to_box" event only while Global.isConnectedKaraBox is false. It
     * switches the dialog into its closing state with a cancel message. It is registered in
     * createDialog and unregistered in dismiss.
     */
    BroadcastReceiver brDisconnect = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!Global.isConnectedKaraBox) {
                ((MainActivity) mContext).runOnUiThread(new TimerTask() {
                    @Override
                    public void run() {
                        isCancel = true;
                        llBtnOk.setVisibility(View.VISIBLE);
                        txtMessage.setText(mContext.getString(R.string.mess_cancel_update_data_first));
                        hideDownloadingDb();
                    }
                });
            }
        }
    };

    /**
     * While false, OK starts the sync; once true, OK dismisses the dialog. Nothing in this class
     * sets it back to false.
     */
    boolean isCancel = false;

    /**
     * Must be called before show, dismiss or any SyncDb callback, since those use dialog, mContext
     * and the views set here. setCancelable(false) stops the back key from closing the dialog,
     * leaving OK in a finished state and dismiss as the ways out.
     */
    public void createDialog(Context context) {
        this.mContext = context;
        dialog = new Dialog(context, android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_update_data_first);

        txtTitle = (TextView) dialog.findViewById(R.id.tv_alert_dialog_title);
        txtMessage = (TextView) dialog.findViewById(R.id.tv_update_data_first_content);
        imvUpdate = (ImageView) dialog.findViewById(R.id.imv_update_db);
        llBtnOk = (LinearLayout) dialog.findViewById(R.id.ll_btn_ok);

        btnOK = (Button) dialog.findViewById(R.id.btn_alert_dialog_ok);
        btnOK.setOnClickListener(this);

        SyncDb.getInstance().setSyncDbCallBack(this);

        XUtil.registerEventListener(context, brDisconnect, "disconnect_to_box");
    }

    public void show() {
        if (dialog != null)
            dialog.show();
    }

    /**
     * The receiver is unregistered only here, so a dialog that is never dismissed through this
     * method keeps listening for disconnects.
     */
    public void dismiss() {
        if (dialog != null) {
            XUtil.unregisterEventListener(mContext, brDisconnect);
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        if (dialog != null)
            return dialog.isShowing();
        else
            return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_alert_dialog_ok:
                if (isCancel) {
                    dismiss();
                } else {
                    // Hiding OK while the sync runs prevents a second syncData call. Each terminal
                    // callback makes the button visible again.
                    llBtnOk.setVisibility(View.GONE);
                    SyncDb.getInstance().syncData();
                }
                break;
        }
    }

    @Override
    public void onDownloading() {

    }

    /**
     * Besides the success message, this notifies the optional listener and broadcasts
     * "reload_data", in that order, on the UI thread.
     */
    @Override
    public void onDownloadedDb() {
        ((MainActivity) mContext).runOnUiThread(new TimerTask() {
            @Override
            public void run() {
                hideDownloadingDb();
                txtMessage.setText(mContext.getString(R.string.sync_success));
                isCancel = true;
                llBtnOk.setVisibility(View.VISIBLE);

                if (iDialogUpdateDataFirstListener != null) {
                    iDialogUpdateDataFirstListener.onUpdateSuccess();
                }

                XUtil.sendEvent(mContext, "reload_data");

            }
        });
    }

    @Override
    public void onDownloadDbError() {
        ((MainActivity) mContext).runOnUiThread(new TimerTask() {
            @Override
            public void run() {
                hideDownloadingDb();
                txtMessage.setText(mContext.getString(R.string.sync_fail));
                isCancel = true;
                llBtnOk.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onStorageNotEnough() {
        ((MainActivity) mContext).runOnUiThread(new TimerTask() {
            @Override
            public void run() {
                hideDownloadingDb();
                txtMessage.setText(mContext.getString(R.string.sync_not_enough_memory));
                isCancel = true;
                llBtnOk.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * A missing database IP is reported to the user with the same sync_fail message as a download
     * error.
     */
    @Override
    public void onNoIpDb() {
        ((MainActivity) mContext).runOnUiThread(new TimerTask() {
            @Override
            public void run() {
                hideDownloadingDb();
                txtMessage.setText(mContext.getString(R.string.sync_fail));
                isCancel = true;
                llBtnOk.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * percent is final so the anonymous Runnable can capture it. Every progress update calls
     * showDownloadingDb, which starts the spinner only once.
     */
    @Override
    public void onUpdateProgressDb(final int percent) {
        ((MainActivity) mContext).runOnUiThread(new TimerTask() {
            @Override
            public void run() {
                showDownloadingDb();
                updatePercentDownloadDb(percent);
            }
        });
    }

    private void showDownloadingDb() {

        // rotate doubles as the "spinner running" flag. hideDownloadingDb nulls it, so a later
        // progress update starts the animation again.
        if (rotate == null) {
            // One full turn about the view's centre (0.5 of its width and height) per 1000 ms, at
            // constant speed, repeating until cleared.
            rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, .5f,
                    Animation.RELATIVE_TO_SELF, .5f);
            rotate.setDuration(1000);
            rotate.setInterpolator(new LinearInterpolator());
            rotate.setRepeatMode(Animation.RESTART);
            rotate.setRepeatCount(Animation.INFINITE);
            imvUpdate.startAnimation(rotate);
        }

    }

    private void hideDownloadingDb() {
        imvUpdate.clearAnimation();
        rotate = null;
    }

    private void updatePercentDownloadDb(int percent) {
        // Produces text such as "<downloading label>: 42%", replacing the previous message.
        txtMessage.setText(dialog.getContext().getString(R.string.downloading) + ": " + percent + "%");
    }

    public void setiDialogUpdateDataFirstListener(IDialogUpdateDataFirstListener iDialogUpdateDataFirstListener) {
        this.iDialogUpdateDataFirstListener = iDialogUpdateDataFirstListener;
    }

    /**
     * Optional and may be null. Only a successful download reaches it.
     */
    private IDialogUpdateDataFirstListener iDialogUpdateDataFirstListener;

    public interface IDialogUpdateDataFirstListener {
        void onUpdateSuccess();
    }
}
