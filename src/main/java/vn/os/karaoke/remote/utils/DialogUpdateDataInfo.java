/*
 * Simple message dialog with a single OK button. It reuses the frag_dialog_admin layout, hides its
 * two-button row and dismisses when OK is pressed. setMessage fills the content text.
 */
package vn.os.karaoke.remote.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import vn.os.karaoke.remote.R;

public class DialogUpdateDataInfo extends Dialog implements View.OnClickListener {

    private TextView tvMessage;

    public DialogUpdateDataInfo(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    public DialogUpdateDataInfo(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    public DialogUpdateDataInfo(Context context) {
        super(context);
        init();
    }


    /**
     * No background is set here, unlike the other dialogs, so the theme's default window
     * background stays.
     */
    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.frag_dialog_admin);
        findViewById(R.id.btn_alert_dialog_ok_single).setOnClickListener(this);
        // Hiding ll_btn leaves btn_alert_dialog_ok_single as the only button the user can press.
        findViewById(R.id.ll_btn).setVisibility(View.GONE);
        tvMessage = (TextView) findViewById(R.id.tv_content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_alert_dialog_ok_single:
                dismiss();
                break;
        }
    }

    /**
     * Safe to call any time after construction, because every constructor runs init, which finds
     * tvMessage.
     */
    public void setMessage(String message) {
        tvMessage.setText(message);
    }

}
