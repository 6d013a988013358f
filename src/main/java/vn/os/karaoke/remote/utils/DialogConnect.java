/*
 * Transparent, title-less dialog offering two ways to connect: Wi-Fi, or QR code scanning. Those
 * two buttons only forward to DialogConnectListener and leave the dialog open. The disconnect area
 * and the close icon just dismiss it.
 */
package vn.os.karaoke.remote.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import vn.os.karaoke.remote.R;

public class DialogConnect extends Dialog implements View.OnClickListener {

    private DialogConnectListener dialogConnectListener;

    public DialogConnect(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    public DialogConnect(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    public DialogConnect(Context context) {
        super(context);
        init();
    }

    /**
     * The window feature is requested before setContentView, as Android requires. The transparent
     * background lets the layout's own shape show through.
     */
    private void init(){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.layout_disconnect);
        findViewById(R.id.iv_connect_wifi).setOnClickListener(this);
        findViewById(R.id.iv_show_scan_qr_code).setOnClickListener(this);
        findViewById(R.id.ll_disconnect).setOnClickListener(this);
        findViewById(R.id.iv_close_popup).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The connect actions don't dismiss the dialog; the listener decides whether to close it.
        // With no listener set, those taps do nothing.
        switch (v.getId()) {
            case R.id.iv_connect_wifi:
                if (dialogConnectListener != null) {
                    dialogConnectListener.onClickConnectWifi();
                }
                break;
            case R.id.iv_show_scan_qr_code:
                if (dialogConnectListener != null) {
                    dialogConnectListener.onClickScanQrCode();
                }
                break;
            // Both ids fall through to the same dismissal, and neither one notifies the listener.
            case R.id.ll_disconnect:
            case R.id.iv_close_popup:
                dismiss();
                break;
        }
    }

    public void setDialogConnectListener(DialogConnectListener dialogConnectListener) {
        this.dialogConnectListener = dialogConnectListener;
    }

    /**
     * Set through setDialogConnectListener. It may be left null, in which case the connect buttons
     * are ignored.
     */
    public interface DialogConnectListener {
        void onClickConnectWifi();
        void onClickScanQrCode();
    }

}
