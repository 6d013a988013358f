/*
 * Dialog that shows software-update progress text. On an Android box, its main button stops the
 * update after a confirmation: it notifies the listener, sends a control command and then turns
 * into an OK button. On other devices, and once isStateDone is set, the same button just closes
 * the dialog. The close icon always dismisses.
 */
package vn.os.karaoke.remote.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.main.Global;
import vn.os.karaoke.remote.manager.SocketManagerV2;

public class DialogUpdateSoftware extends Dialog implements View.OnClickListener {

    private Button btnStopUpdate;
    private TextView tvMessage;
    private OnDialogUpdateSoftwareEvent mOnDialogUpdateSoftwareEvent;

    /**
     * When true, the main button closes the dialog instead of offering to stop the update. It is
     * set after a confirmed stop or through setButtonDone.
     */
    private boolean isStateDone;

    public DialogUpdateSoftware(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    public DialogUpdateSoftware(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    public DialogUpdateSoftware(Context context) {
        super(context);
        init();
    }


    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.frag_dialog_update_software);
        btnStopUpdate = (Button) findViewById(R.id.btn_stop_update_software);
        btnStopUpdate.setOnClickListener(this);

        tvMessage = (TextView) findViewById(R.id.tv_content);

        findViewById(R.id.iv_close_popup).setOnClickListener(this);

        // The label is chosen once, from Global.isAndroidBox at construction; later changes come
        // only from onClick and setButtonDone.
        if (Global.isAndroidBox) {
            btnStopUpdate.setText(getContext().getString(R.string.stop_update_software));
        } else {
            btnStopUpdate.setText(getContext().getString(R.string.ok));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_stop_update_software:
                // A stop is offered only when the device is an Android box and the update is not
                // yet marked done. In every other case, the press dismisses.
                if (Global.isAndroidBox && !isStateDone) {

                    // The confirmation runs first; the stop command is sent only if the user
                    // confirms.
                    AlertDialogUtils.showInfoDialog(getContext(), (getContext().getString(R.string.info)), (getContext().getString(R.string.confirm_stop_update_software)), true, new IOnDialogClickListener() {
                        @Override
                        public void onClickOk() {
                            if (mOnDialogUpdateSoftwareEvent != null) {
                                mOnDialogUpdateSoftwareEvent.onStopUpdateSoftware();
                            }
                            // control command that cancels the software update on the box
                            SocketManagerV2.getInstance().sendRequestControlBox(getContext(), (short) 65);
                            // The button now reads OK, and another press closes the dialog.
                            isStateDone = true;
                            btnStopUpdate.setText(getContext().getString(R.string.ok));
                        }

                        // Cancelling leaves isStateDone false, so the button still offers to stop
                        // the update.
                        @Override
                        public void onClickCancel() {

                        }
                    });


                } else {
                    dismiss();
                }
                break;
            // The close icon dismisses without stopping the update or notifying the listener.
            case R.id.iv_close_popup:
                dismiss();
                break;
        }
    }

    /**
     * Example: setButtonDone(false) on a device that is not a box shows the stop label, but a
     * press still just dismisses, because the onClick condition also needs Global.isAndroidBox.
     */
    public void setButtonDone(boolean isDone) {
        this.isStateDone = isDone;
        if (isDone)
            btnStopUpdate.setText(getContext().getString(R.string.ok));
        else
            btnStopUpdate.setText(getContext().getString(R.string.stop_update_software));
    }

    public void setMessage(String message) {
        tvMessage.setText(message);
    }

    public void setOnDialogUpdateSoftwareEvent(OnDialogUpdateSoftwareEvent mOnDialogUpdateSoftwareEvent) {
        this.mOnDialogUpdateSoftwareEvent = mOnDialogUpdateSoftwareEvent;
    }

    /**
     * Called after the user confirms a stop, before the stop command is sent.
     */
    public interface OnDialogUpdateSoftwareEvent {
        void onStopUpdateSoftware();
    }

}
