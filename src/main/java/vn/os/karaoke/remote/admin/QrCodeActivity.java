/*
 * Admin screen for two on/off settings, on the buttons imb_show_qr_code_on_tv and
 * imb_show_wifi_password, plus a display time. On create it installs a static
 * SocketManagerV2.onReceiveQrCode handler, shows a loading dialog and sends request 75 with body
 * "1". onGet fills the buttons and the time field and dismisses the dialog. The buttons only
 * toggle their selected state until Save packs those states and the typed time into another
 * request 75, whose outcome onSet reports as a toast. The handler is cleared in onDestroy.
 */
package vn.os.karaoke.remote.admin;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.manager.SocketManagerV2;
import vn.os.karaoke.remote.utils.ToastUtils;

public class QrCodeActivity extends AdminBaseActivity implements View.OnClickListener {
    private ProgressDialog dialogLoading;
    ImageButton  imbShowQr,  imbShowWifiPassword;
    EditText edtTimeShow ;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);
        // The dialog must exist before getQrInfo runs, because that method shows it and the onGet
        // reply dismisses it.
        dialogLoading = new ProgressDialog(this);
        dialogLoading.setTitle(getString(R.string.dialog_loading_title));
        dialogLoading.setMessage(getString(R.string.dialog_loading_content));
        dialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialogLoading.setCancelable(false);
        dialogLoading.setCanceledOnTouchOutside(true);
        findView();
        getQrInfo();
    }
    void findView(){
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.rl_save).setOnClickListener(this);
        imbShowQr = (ImageButton) findViewById(R.id.imb_show_qr_code_on_tv);
        imbShowWifiPassword = (ImageButton) findViewById(R.id.imb_show_wifi_password);
        imbShowQr.setOnClickListener(this);
        imbShowWifiPassword.setOnClickListener(this);
           edtTimeShow = (EditText) findViewById(R.id.edt_time_show);
        // With the transformation removed, the time field shows its text as typed, whatever the
        // layout sets.
        edtTimeShow.setTransformationMethod(null);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imb_show_qr_code_on_tv:
                switchSelectImageButton(imbShowQr);
                break;
            case R.id.imb_show_wifi_password:
                switchSelectImageButton(imbShowWifiPassword);
                break;
            case R.id.img_back:
                finish();
                break;
            case R.id.rl_save:
                save();
                break;
            default:
                break;
        }
    }

    /**
     * Builds '2,<qr>,<password>,<time>', with 1 for a selected button and 0 otherwise. For
     * example, QR on, password off and time 30 give '2,1,0,30'. The time is taken from the field
     * exactly as typed.
     */
    void save(){
        String body = "2,";
        if(imbShowQr.isSelected()){
            body+= "1,";
        }else {
            body+="0,";
        }
        if(imbShowWifiPassword.isSelected()){
            body+="1,";
        }else {
            body+="0,";
        }

            body+= edtTimeShow.getText().toString();

        SocketManagerV2.getInstance().sendRequestControlBox(this, (short) 75,body);
    }

    /**
     * Flips the selected state only; nothing is sent until save reads these states.
     */
    private void switchSelectImageButton(ImageButton imageButton) {
        if (imageButton.isSelected()) {
            imageButton.setSelected(false);
        } else {
            imageButton.setSelected(true);
        }
    }

    void getQrInfo(){
        // The handler is installed before the request is sent, so the reply has a target.
        SocketManagerV2.onReceiveQrCode = new SocketManagerV2.OnReceiveQrCode() {
            @Override
            public void onSet(final int type, int state, int show_pass, int display_time) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(type==2){
                            ToastUtils.show(QrCodeActivity.this, getString(R.string.change_success));

                        }
                        if(type==3){
                            ToastUtils.show(QrCodeActivity.this, getString(R.string.change_fail));

                        }
                    }
                });


            }

            @Override
            public void onGet(final int state, final int show_pass, final int display_time) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(dialogLoading.isShowing()){
                            dialogLoading.dismiss();
                        }
                        if(state == 1){
                            imbShowQr.setSelected(true);
                        }else {
                            imbShowQr.setSelected(false);
                        }
                        if(show_pass == 1){
                            imbShowWifiPassword.setSelected(true);
                        }else {
                            imbShowWifiPassword.setSelected(false);
                        }
                        edtTimeShow.setText(""+display_time);

                    }
                });

            }
        };
        dialogLoading.show();
        // Sends body "1" here, while save sends bodies that start with "2,".
        SocketManagerV2.getInstance().sendRequestControlBox(this, (short) 75,"1");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops SocketManagerV2 from calling into this activity after it is destroyed.
        SocketManagerV2.onReceiveQrCode = null;
    }
}
