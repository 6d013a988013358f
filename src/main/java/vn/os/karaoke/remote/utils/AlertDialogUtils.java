/*
 * Builds and shows a new Dialog on each call, keeping nothing between calls. Every public method
 * ends in the five-argument showInfoDialog. That method fills the title and message, shows exactly
 * one of the two button sets, and wires only the visible buttons.
 */
package vn.os.karaoke.remote.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import vn.os.karaoke.remote.R;

/**
 * Message dialogs on the frag_dialog_admin layout (as DialogUpdateDataInfo uses it): with
 * showCancel an OK / Cancel row (ll_btn), otherwise the single OK button. A button dismisses the
 * dialog, then tells the listener, which may be null.
 */
public class AlertDialogUtils {

    /**
     * Shows no title.
     */
    public static void showInfoDialog(Context context, String message, boolean showCancel, final IOnDialogClickListener listener) {
        showInfoDialog(context, null, message, showCancel, listener);
    }

    /**
     * Info with the offer to update: OK calls onClickOk (the caller opens the store), Cancel
     * onClickCancel.
     */
    public static void showUpdateInfoDialog(Context context, String message, IOnDialogClickListener listener) {
        // Always shows the OK / Cancel row and no title.
        showInfoDialog(context, message, true, listener);
    }

    public static void showDialogAdmin(Context context, String message, boolean showCancel, final IOnDialogAdminListener listener) {
        // Forwards both callbacks of the admin listener through an IOnDialogClickListener. A null
        // listener stays null, so the buttons then only dismiss the dialog.
        showInfoDialog(context, null, message, showCancel, listener == null ? null : new IOnDialogClickListener() {
            @Override
            public void onClickOk() {
                listener.onClickOk();
            }

            @Override
            public void onClickCancel() {
                listener.onClickCancel();
            }
        });
    }

    /**
     * An empty or null title shows no title.
     */
    public static void showInfoDialog(Context context, String title, String message, boolean showCancel,
                                      final IOnDialogClickListener listener) {
        // FEATURE_NO_TITLE has to be requested before setContentView, or Android throws once the
        // content is added.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.frag_dialog_admin);

        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_alert_dialog_title);
        // TextUtils.isEmpty treats null and "" alike, so both hide the title view.
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }
        ((TextView) dialog.findViewById(R.id.tv_content)).setText(message);

        // The single OK button and the OK of the two-button row share this one listener, so both
        // act the same.
        View.OnClickListener okClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is already gone when the listener runs, so a listener that opens
                // another dialog does not stack it over this one.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClickOk();
                }
            }
        };
        View btnOkSingle = dialog.findViewById(R.id.btn_alert_dialog_ok_single);
        View llButtons = dialog.findViewById(R.id.ll_btn);
        if (showCancel) {
            // The hidden single OK button gets no click listener in this branch.
            btnOkSingle.setVisibility(View.GONE);
            llButtons.setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.btn_alert_dialog_ok).setOnClickListener(okClick);
            dialog.findViewById(R.id.btn_alert_dialog_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClickCancel();
                    }
                }
            });
        } else {
            // Likewise, the OK / Cancel buttons of the hidden row stay unwired.
            llButtons.setVisibility(View.GONE);
            btnOkSingle.setVisibility(View.VISIBLE);
            btnOkSingle.setOnClickListener(okClick);
        }
        dialog.show();
    }
}
