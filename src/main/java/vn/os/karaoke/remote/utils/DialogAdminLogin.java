/*
 * Numeric keypad dialog for entering an admin code. Each digit key appends to an in-memory buffer
 * and mirrors it in tvPassword. When the buffer reaches MAX_PASSWORD_LENGTH, or the login area is
 * tapped, the buffer and display are cleared and the entered string goes to
 * OnDialogAdminLoginListener.onLoginAdmin. The close button notifies the listener and then
 * dismisses.
 */
package vn.os.karaoke.remote.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import vn.os.karaoke.remote.R;

public class DialogAdminLogin extends Dialog implements View.OnClickListener {

    private TextView tvPassword;
    private OnDialogAdminLoginListener mOnDialogAdminLoginListener;

    /**
     * Digits typed so far. It starts empty and is reset to empty by every submit.
     */
    private String strPassword = "";

    /**
     * Defaults to 4. When a digit press brings the buffer to exactly this length, the code is
     * submitted at once without a login tap.
     */
    protected int MAX_PASSWORD_LENGTH = 4;

    private TextView tvTitle;

    public DialogAdminLogin(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    public DialogAdminLogin(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    public DialogAdminLogin(Context context) {
        super(context);
        init();
    }

    /**
     * Every constructor calls this before returning, and the public setters rely on the views
     * found here. requestWindowFeature has to come before setContentView, because Android rejects
     * window features once content has been added.
     */
    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.frag_dialog_insert_password);

        tvPassword = (TextView) findViewById(R.id.tv_password);
        findViewById(R.id.btn_key_0).setOnClickListener(this);
        findViewById(R.id.btn_key_1).setOnClickListener(this);
        findViewById(R.id.btn_key_2).setOnClickListener(this);
        findViewById(R.id.btn_key_3).setOnClickListener(this);
        findViewById(R.id.btn_key_4).setOnClickListener(this);
        findViewById(R.id.btn_key_5).setOnClickListener(this);
        findViewById(R.id.btn_key_6).setOnClickListener(this);
        findViewById(R.id.btn_key_7).setOnClickListener(this);
        findViewById(R.id.btn_key_8).setOnClickListener(this);
        findViewById(R.id.btn_key_9).setOnClickListener(this);
        // Tapping the login area submits whatever is in the buffer, even if it is shorter than the
        // maximum or empty.
        findViewById(R.id.ll_login_admin).setOnClickListener(this);
        findViewById(R.id.btn_key_delete).setOnClickListener(this);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.btn_close_popup).setOnClickListener(this);
    }

    /**
     * With a String argument this overload wins over Dialog.setTitle(CharSequence). The text goes
     * into the layout's tv_title, because the window itself is created without a title bar.
     */
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * The buffer is not re-checked here; the new limit takes effect on the next key press.
     * Example: with "12" typed, setting 2 makes the next digit skip the append and submit "12".
     */
    public void setMAX_PASSWORD_LENGTH(int MAX_PASSWORD_LENGTH) {
        this.MAX_PASSWORD_LENGTH = MAX_PASSWORD_LENGTH;
    }

    /**
     * Sets the display and the buffer together, so later key presses append to this value and the
     * length checks count it.
     */
    public void setText(String value) {
        tvPassword.setText(value);
        strPassword = value;
    }

    @Override
    public void onClick(View v) {
        // Each digit case follows one pattern: append only while below the limit, then submit when
        // the length equals it. With the default 4, pressing 1, 2, 3, 4 builds "1234", and the
        // fourth press submits it and clears the buffer.
        switch (v.getId()) {
            case R.id.btn_close_popup:
                if (mOnDialogAdminLoginListener != null) {
                    mOnDialogAdminLoginListener.onClickClose();
                }
                dismiss();
                break;
            case R.id.btn_key_0:
                if (strPassword.length() < MAX_PASSWORD_LENGTH) {
                    strPassword += "0";
                    tvPassword.setText(strPassword);
                }
                if (strPassword.length() == MAX_PASSWORD_LENGTH) {
                    loginAdminControl(strPassword);
                }
                break;
            case R.id.btn_key_1:
                if (strPassword.length() < MAX_PASSWORD_LENGTH) {
                    strPassword += "1";
                    tvPassword.setText(strPassword);
                }
                if (strPassword.length() == MAX_PASSWORD_LENGTH) {
                    loginAdminControl(strPassword);
                }
                break;
            case R.id.btn_key_2:
                if (strPassword.length() < MAX_PASSWORD_LENGTH) {
                    strPassword += "2";
                    tvPassword.setText(strPassword);
                }
                if (strPassword.length() == MAX_PASSWORD_LENGTH) {
                    loginAdminControl(strPassword);
                }
                break;
            case R.id.btn_key_3:
                if (strPassword.length() < MAX_PASSWORD_LENGTH) {
                    strPassword += "3";
                    tvPassword.setText(strPassword);
                }
                if (strPassword.length() == MAX_PASSWORD_LENGTH) {
                    loginAdminControl(strPassword);
                }
                break;
            case R.id.btn_key_4:
                if (strPassword.length() < MAX_PASSWORD_LENGTH) {
                    strPassword += "4";
                    tvPassword.setText(strPassword);
                }
                if (strPassword.length() == MAX_PASSWORD_LENGTH) {
                    loginAdminControl(strPassword);
                }
                break;
            case R.id.btn_key_5:
                if (strPassword.length() < MAX_PASSWORD_LENGTH) {
                    strPassword += "5";
                    tvPassword.setText(strPassword);
                }
                if (strPassword.length() == MAX_PASSWORD_LENGTH) {
                    loginAdminControl(strPassword);
                }
                break;
            case R.id.btn_key_6:
                if (strPassword.length() < MAX_PASSWORD_LENGTH) {
                    strPassword += "6";
                    tvPassword.setText(strPassword);
                }
                if (strPassword.length() == MAX_PASSWORD_LENGTH) {
                    loginAdminControl(strPassword);
                }
                break;
            case R.id.btn_key_7:
                if (strPassword.length() < MAX_PASSWORD_LENGTH) {
                    strPassword += "7";
                    tvPassword.setText(strPassword);
                }
                if (strPassword.length() == MAX_PASSWORD_LENGTH) {
                    loginAdminControl(strPassword);
                }
                break;
            case R.id.btn_key_8:
                if (strPassword.length() < MAX_PASSWORD_LENGTH) {
                    strPassword += "8";
                    tvPassword.setText(strPassword);
                }
                if (strPassword.length() == MAX_PASSWORD_LENGTH) {
                    loginAdminControl(strPassword);
                }
                break;
            case R.id.btn_key_9:
                if (strPassword.length() < MAX_PASSWORD_LENGTH) {
                    strPassword += "9";
                    tvPassword.setText(strPassword);
                }
                if (strPassword.length() == MAX_PASSWORD_LENGTH) {
                    loginAdminControl(strPassword);
                }
                break;
            // Delete drops the last character. The check afterwards submits only when the result
            // is exactly the limit. Example: with a limit of 4, setText("12345") followed by
            // delete submits "1234".
            case R.id.btn_key_delete:
                if (strPassword != null && strPassword.length() > 0) {
                    strPassword = strPassword.substring(0, strPassword.length() - 1);
                    tvPassword.setText(strPassword);
                }
                if (strPassword.length() == MAX_PASSWORD_LENGTH) {
                    loginAdminControl(strPassword);
                }
                break;
            case R.id.ll_login_admin:
                loginAdminControl(strPassword);
                break;
        }
    }

    /**
     * The parameter shadows the field, so the entered code still reaches the listener after
     * resetPassword has emptied the field and the display.
     */
    private void loginAdminControl(String strPassword) {
        resetPassword();
        if (mOnDialogAdminLoginListener != null) {
            mOnDialogAdminLoginListener.onLoginAdmin(strPassword);
        }
    }

    private void resetPassword() {
        strPassword = "";
        if (tvPassword != null) {
            tvPassword.setText("");
        }
    }

    public void setOnDialogAdminLoginListener(OnDialogAdminLoginListener mOnDialogAdminLoginListener) {
        this.mOnDialogAdminLoginListener = mOnDialogAdminLoginListener;
    }

    /**
     * onLoginAdmin receives the digits as entered. onClickClose fires only from the close button,
     * just before the dialog dismisses itself.
     */
    public interface OnDialogAdminLoginListener {
        void onLoginAdmin(String password);
        void onClickClose();
    }

    /**
     * The password variation makes the TextView mask the digits. TYPE_NULL shows them as plain
     * text.
     */
    public void setIsPassword(boolean isPassword) {
        if (isPassword)
            tvPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        else
            tvPassword.setInputType(InputType.TYPE_NULL);
    }

}
