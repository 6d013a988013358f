/*
 * Lets an admin view and change the box's hotspot name and password and a remote code over the
 * socket. On resume it installs two static callbacks and sends request 23 to read the Wi-Fi pair
 * and request 37 with "1" to read the remote code. The Wi-Fi reply is split on "|" to fill the
 * fields and also closes the loading dialog. Saving checks for an 8-digit password, then sends
 * request 22 with "name|pass" and request 37 with "2," plus the code. Each reply is stored, and
 * checkSave chooses the toast.
 */
package vn.os.karaoke.remote.admin;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.manager.SocketManagerV2;
import vn.os.karaoke.remote.utils.AlertDialogUtils;
import vn.os.karaoke.remote.utils.IOnDialogAdminListener;
import vn.os.karaoke.remote.utils.SharedPreferencesUtils;
import vn.os.karaoke.remote.utils.ToastUtils;

public class SettingHotspotActivity extends AdminBaseActivity implements View.OnClickListener{
    TextView tvVideoNotice;
    EditText edtWifiName, edtWifiPass,edtRemotecode;
    private ProgressDialog dialogLoading;
    private String password;
    /**
     * Hold the latest save replies. The save click sets them to null so checkSave can tell that a
     * reply has not arrived yet.
     */
    String resultWifi = "", resultCode = "";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_hotspot);
        dialogLoading = new ProgressDialog(this);
        dialogLoading.setTitle(getString(R.string.dialog_loading_title));
        dialogLoading.setMessage(getString(R.string.dialog_loading_content));
        dialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialogLoading.setCancelable(false);
        dialogLoading.setCanceledOnTouchOutside(true);
        findView();
    }

    void findView(){
        tvVideoNotice = (TextView) findViewById(R.id.tv_video_notice);
        tvVideoNotice.setText(Html.fromHtml(getResources().getString(R.string.click_save_button_to_change_settings)));
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.rl_save).setOnClickListener(this);
        edtWifiName = (EditText) findViewById(R.id.edt_wifi_name);
        edtWifiPass = (EditText) findViewById(R.id.edt_wifi_pass);
        edtRemotecode = (EditText) findViewById(R.id.edt_remote_code);
        edtWifiPass.setTransformationMethod(null);
        edtRemotecode.setTransformationMethod(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        password = SharedPreferencesUtils.getSetting(this, "password", null);
        if (password == null) {
            finish();
        } else {
            getWifi();
            getRemoteCode();
        }
    }

    private void getWifi(){
        SocketManagerV2.onReceiveAdminWifi = new SocketManagerV2.OnReceiveAdminWifi() {
            @Override
            public void onSetWifi(String result) {
                resultWifi = result;
                checkSave();
            }
            @Override
            public void onGetWifi(String result){
               // Only the Wi-Fi reply closes the dialog; the remote-code reply leaves it alone.
               if(dialogLoading.isShowing()){
                   dialogLoading.dismiss();
               }
                // The pipe is escaped because split takes a regex. For example, "Home|12345678"
                // gives ["Home", "12345678"]; a reply with no pipe leaves the fields unchanged.
                final String[] nameAndPass = result.split("\\|");
                if (nameAndPass.length >= 2){
                    SettingHotspotActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            edtWifiName.setText(nameAndPass[0]);
                            edtWifiPass.setText(nameAndPass[1]);
                        }
                    });

                }
            }
        };
        dialogLoading.show();
        SocketManagerV2.getInstance().sendRequestControlBox(this, (short) 23);
    }

    private void getRemoteCode() {
        SocketManagerV2.onReceiveAdminRemoteCode = new SocketManagerV2.OnReceiveAdminRemoteCode() {
            @Override
            public void onSetRemoteCode(String result) {
                resultCode = result;
                checkSave();
            }

            @Override
            public void onGetRemoteCode(final String result) {
                SettingHotspotActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        edtRemotecode.setText(result);
                    }
                });

            }
        };
        SocketManagerV2.getInstance().sendRequestControlBox(this, (short) 37, "1");
    }
    /**
     * Runs after each save reply. A Wi-Fi reply of "0" or a code reply of "3" shows an error.
     * Success needs a Wi-Fi reply other than "0" and a code reply of "2", so it waits for both: if
     * code "2" arrives first, resultWifi is still null and no toast shows until the Wi-Fi reply
     * comes.
     */
    private void checkSave(){
        if(resultWifi != null && resultWifi.equals("0")){
            ToastUtils.showInUIThread(SettingHotspotActivity.this, getString(R.string.set_admin_wifi_fail));
        } else if(resultCode != null && resultCode.equals("3")){
            ToastUtils.showInUIThread(SettingHotspotActivity.this, getString(R.string.save_remote_code_error));
        }else if(resultWifi != null && !resultWifi.equals("0") && resultCode != null && resultCode.equals("2")){
            ToastUtils.showInUIThread(SettingHotspotActivity.this, getString(R.string.change_success));
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.rl_save:
                resultCode = null;
                resultWifi = null;

                String pass = edtWifiPass.getText().toString().trim();
                String messageError = "";
                // The password must be exactly 8 characters after trimming and digits only, e.g.
                // "12345678".
                if(pass.length() == 8){
                    String remoteCode = edtRemotecode.getText().toString().trim();
                    if(pass.matches("\\d+")){
                        setHotSpot(edtWifiName.getText().toString(), pass);
                        if(remoteCode == null){
                            SocketManagerV2.getInstance().sendRequestControlBox(this, (short) 37, "2,");
                        } else {
                            // The body is "2," followed by the trimmed code, e.g. "2,4821". The
                            // Wi-Fi name is sent untrimmed, while the password is trimmed.
                            SocketManagerV2.getInstance().sendRequestControlBox(this, (short) 37, "2," + remoteCode);
                        }
                        // Leaving the switch here skips the error dialog below, which only runs
                        // when validation fails.
                        break;
                    }else {
                        messageError = getString(R.string.require_password_number_only);
                    }
                }else {
                    messageError = getString(R.string.require_password_8_character);
                }
                AlertDialogUtils.showDialogAdmin(SettingHotspotActivity.this, messageError,
                        false, new IOnDialogAdminListener() {
                            @Override
                            public void onClickOk() {
                            }
                            @Override
                            public void onClickCancel() {

                            }
                        }
                );
                break;
        }
    }

    private void setHotSpot(String ssid,String pass){
        // The "name|pass" format matches the one the read reply is split on.
        String message = ssid + "|" + pass;
        SocketManagerV2.getInstance().sendRequestControlBox(SettingHotspotActivity.this, (short) 22,0,message);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SocketManagerV2.onReceiveAdminWifi = null;
        SocketManagerV2.onReceiveAdminRemoteCode = null;
    }
}
