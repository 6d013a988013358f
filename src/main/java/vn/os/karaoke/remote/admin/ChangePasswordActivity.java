/*
 * Lets an admin set a new four-digit password on the box. onResume closes the screen unless a
 * password is already stored in shared preferences. The save button validates the two entries and
 * sends the new password through SocketManagerV2. The box's reply comes back through the static
 * onReceiveSetAdminPassword callback set in onCreate, which shows a success or failure toast.
 */
package vn.os.karaoke.remote.admin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.manager.SocketManagerV2;
import vn.os.karaoke.remote.utils.SharedPreferencesUtils;
import vn.os.karaoke.remote.utils.ToastUtils;

public class ChangePasswordActivity extends AdminBaseActivity implements View.OnClickListener {

    TextView tvVideoNotice;
    EditText edtNewPass;
    EditText edtReNewaPass;

    /**
     * Used only for the stored-password check in onResume; onClick declares its own local of the
     * same name for the new password.
     */
    String password;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        findview();

        // Assigned to a static field of SocketManagerV2, so the most recently created instance of
        // this screen is the one that receives the reply.
        SocketManagerV2.onReceiveSetAdminPassword = new SocketManagerV2.OnReceiveSetAdminPassword() {
            @Override
            public void onSetAdminPassword(String result) {
                // A null result or "0" counts as failure; any other string counts as success.
                if(result == null || result.equals("0")){
                    ToastUtils.showInUIThread(ChangePasswordActivity.this, getString(R.string.set_admin_password_fail));
                }else{
                    ToastUtils.showInUIThread(ChangePasswordActivity.this, getString(R.string.set_admin_password_success));
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();

        password = SharedPreferencesUtils.getSetting(this, "password", null);
        // Checked on every resume, so the screen closes whenever no "password" setting is stored.
        if (password == null) finish();
    }

    private void findview() {
        tvVideoNotice = (TextView) findViewById(R.id.tv_video_notice);
        tvVideoNotice.setText(Html.fromHtml(getResources().getString(R.string.click_save_button_to_change_password)));

        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.rl_save).setOnClickListener(this);

        edtNewPass = (EditText) findViewById(R.id.edt_new_pass);
        edtReNewaPass = (EditText) findViewById(R.id.edt_re_new_pass);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.rl_save:

                String password = edtNewPass.getText().toString().trim();
                String retypePassword = edtReNewaPass.getText().toString().trim();

                String message;

                // Checks run in order: match, then length 4, then digits only. For example, " 1234
                // " trims to "1234" and is sent, "12a4" fails the digit check, and "123" fails the
                // length check.
                if (!password.equals(retypePassword)) {
                    message = getString(R.string.retype_password_incorrect);
                    ToastUtils.show(this, message);
                } else {
                    if(password.length() == 4) {
                        if(password.matches("\\d+")){
                            setPasswrod(password);
                        }else{
                            message = getString(R.string.require_password_number_only);
                            ToastUtils.show(this, message);
                        }
                    }else {
                        message = getString(R.string.require_password_exact_4_digit);
                        ToastUtils.show(this, message);
                    }
                }


                break;

        }
    }

    private void setPasswrod(String newpass){
        // Sends control code 21 with 0 and the new password; the outcome is reported later through
        // onReceiveSetAdminPassword.
        SocketManagerV2.getInstance().sendRequestControlBox(this, (short) 21, 0, newpass);
    }
}
