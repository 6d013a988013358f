/*
 * Lets an admin view and edit the running-text announcement and several display settings on a
 * connected box over the socket. On resume it installs two static callbacks on SocketManagerV2 and
 * sends requests 25 and 71. A loading dialog stays open until both replies arrive, and
 * countLoading tracks how many have come back. Saving sends request 24 with the announcement text
 * when it is long enough, then request 71 with a comma-joined settings string. countSave counts
 * successful save replies so that one success toast appears once both saves succeed.
 */
package vn.os.karaoke.remote.admin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.TimerTask;

import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.manager.SocketManagerV2;
import vn.os.karaoke.remote.utils.SharedPreferencesUtils;
import vn.os.karaoke.remote.utils.ToastUtils;

public class RunningTextActivity extends AdminBaseActivity implements View.OnClickListener{
    EditText edtContent,edtSpeedRunningText,edtTimeShowSaveScreen,edtNumberDownloadTogether;
    TextView tvHideKeyboard,tvVideoNotice;
    ImageButton imbShowRunningText,imbShowSaveScreen,imbRunSingerName;
    String password;
    /**
     * Counts successful save replies since the last save click; the success toast fires only when
     * it reaches exactly 2. If the text is under 10 characters, only the settings request goes
     * out, so the count stops at 1 and no success toast shows.
     */
    int countSave = 0;
    /**
     * Counts load replies from the two callbacks; reset to 0 in getAnnouncement before each load,
     * and the dialog is dismissed at 2.
     */
    int countLoading = 0;
    private ProgressDialog dialogLoading;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_running_text);
        dialogLoading = new ProgressDialog(this);
        dialogLoading.setTitle(getString(R.string.dialog_loading_title));
        dialogLoading.setMessage(getString(R.string.dialog_loading_content));
        dialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialogLoading.setCancelable(false);
        dialogLoading.setCanceledOnTouchOutside(true);
        findView();
    }

    private void findView(){
        tvVideoNotice = (TextView) findViewById(R.id.tv_video_notice);
        tvVideoNotice.setText(Html.fromHtml(getResources().getString(R.string.click_save_button_to_change_settings)));
        tvHideKeyboard = (TextView) findViewById(R.id.tv_hide_key_board);
        tvHideKeyboard.setOnClickListener(this);
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.rl_save).setOnClickListener(this);
        edtContent = (EditText) findViewById(R.id.edt_content);
        imbShowRunningText = (ImageButton) findViewById(R.id.imb_show_running_text);
        imbShowSaveScreen = (ImageButton) findViewById(R.id.imb_show_save_screen);
        imbRunSingerName = (ImageButton) findViewById(R.id.imb_run_singer_name);
        imbShowRunningText.setOnClickListener(this);
        imbShowSaveScreen.setOnClickListener(this);
        imbRunSingerName.setOnClickListener(this);
        edtSpeedRunningText = (EditText) findViewById(R.id.edt_speed_running_text);
        edtTimeShowSaveScreen = (EditText) findViewById(R.id.edt_time_show_save_screen);
        edtNumberDownloadTogether = (EditText) findViewById(R.id.edt_number_download_together);
        // A null transformation shows typed characters as plain text, replacing any transformation
        // the layout set on these numeric fields.
        edtSpeedRunningText.setTransformationMethod(null);
        edtTimeShowSaveScreen.setTransformationMethod(null);
        edtNumberDownloadTogether.setTransformationMethod(null);
        // Lets the announcement wrap onto new lines instead of scrolling sideways, with at most 7
        // lines visible.
        edtContent.setHorizontallyScrolling(false);
        edtContent.setMaxLines(7);
    }

    /**
     * The selected state is the only storage for the three on/off options; the save handler later
     * reads it back as 1 or 0.
     */
    private void switchSelectImageButton(ImageButton imageButton){
        if(imageButton.isSelected()){
            imageButton.setSelected(false);
        }else {
            imageButton.setSelected(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null password means no admin login is stored, so the screen closes instead of loading.
        password = SharedPreferencesUtils.getSetting(this, "password", null);
        if (password == null) {
            // finish() only schedules closing, so the requests are not sent.
            finish();
            return;
        }
        getAnnouncement();
    }

    private void getAnnouncement(){
        // These callbacks are static fields on SocketManagerV2, so assigning them replaces any
        // earlier listener. They are set before the requests are sent so that no reply arrives
        // without a handler.
        SocketManagerV2.onReceiveTextAnoucement = new SocketManagerV2.OnReceiveTextAnoucement() {
            @Override
            public void onReceive(final String result) {
                // Socket replies may arrive off the main thread, so view updates and the shared
                // counter change are posted to the UI thread.
                RunningTextActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // Both callbacks increment the same counter on the UI thread, so reply
                        // order does not matter: settings first gives 1, text second gives 2, and
                        // the dialog closes.
                        countLoading ++;
                        if(countLoading == 2 && dialogLoading.isShowing()){
                            dialogLoading.dismiss();
                        }
                        edtContent.setText(result);
                    }
                });
            }

            @Override
            public void onSetTextAnnoucementSuccess(String result) {
                // A null or "0" reply means the text save failed; any other value counts as one of
                // the two successes.
                if (result != null && !result.equals("0")) {
                    countSave++;
                    if(countSave == 2){
                        ToastUtils.showInUIThread(RunningTextActivity.this, getString(R.string.change_success));
                    }
                } else {
                    ToastUtils.showInUIThread(RunningTextActivity.this, getString(R.string.change_fail));
                }
            }
        };
        SocketManagerV2.onAnnoucementSetting = new SocketManagerV2.OnAnnoucementSetting() {
            @Override
            public void onGetAnnoucementSetting(final int speedDisplay, final int showRunningText,
                                                final int screenSaveTime, final int showSaveScreen,
                                                final int numberDownTogether, final int runSingerName) {
                // The TimerTask is used here only as a Runnable; it is never scheduled on a Timer.
                RunningTextActivity.this.runOnUiThread(new TimerTask() {
                    @Override
                    public void run() {
                        countLoading ++;
                        if(countLoading == 2 && dialogLoading.isShowing()){
                            dialogLoading.dismiss();
                        }
                        edtSpeedRunningText.setText(speedDisplay + "");
                        // Only the value 1 selects a toggle; any other value clears it, so stale
                        // selections from an earlier load are overwritten.
                        if(showRunningText == 1){
                            imbShowRunningText.setSelected(true);
                        }else {
                            imbShowRunningText.setSelected(false);
                        }
                        edtTimeShowSaveScreen.setText(screenSaveTime + "");
                        if(showSaveScreen == 1){
                            imbShowSaveScreen.setSelected(true);
                        }else {
                            imbShowSaveScreen.setSelected(false);
                        }
                        edtNumberDownloadTogether.setText(numberDownTogether + "");
                        if(runSingerName == 1){
                            imbRunSingerName.setSelected(true);
                        }else {
                            imbRunSingerName.setSelected(false);
                        }
                    }
                });
            }

            @Override
            public void onSetAnnoucementResult(Boolean result) {
                if(result){
                    countSave++;
                    if(countSave == 2){
                        ToastUtils.showInUIThread(RunningTextActivity.this, getString(R.string.change_success));
                    }
                }else {
                    ToastUtils.showInUIThread(RunningTextActivity.this, getString(R.string.change_fail));
                }
            }


        };
        // Resetting before showing the dialog lets each resume start a fresh count of two replies.
        countLoading = 0;
        dialogLoading.show();
        SocketManagerV2.getInstance().sendRequestControlBox(this, (short) 25);
        SocketManagerV2.getInstance().sendRequestControlBox(this, (short) 71);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_hide_key_board:
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(), 0);
                }
                break;
            case R.id.img_back:
                finish();
                break;
            case R.id.rl_save:
                // Reset on every save click so replies from an earlier save do not count toward
                // this one.
                countSave = 0;
                // A short text shows a toast but does not stop the handler; the settings below are
                // still validated and sent.
                if(edtContent.getText().length() >= 10){
                    setAnnoucement(edtContent.getText().toString());
                }else {
                    ToastUtils.show(this, getString(R.string.dialog_annoucement_min_length));
                }
                // Each numeric field must parse and fall within its range: speed 0–99, screen-save
                // time 20–3600, downloads 1–3. Any failure shows a toast, and the break leaves the
                // switch, so no settings request is sent.
                int speedRunningText = 0;
                try {
                    speedRunningText = Integer.parseInt(edtSpeedRunningText.getText().toString());
                    if(speedRunningText < 0 || speedRunningText > 99){
                        ToastUtils.show(this, getString(R.string.require_running_text_speed));
                        break;
                    }
                }catch (Exception e){
                    ToastUtils.show(this, getString(R.string.require_running_text_speed));
                    break;
                }
                int showRunningText = 0;
                if(imbShowRunningText.isSelected()){
                    showRunningText = 1;
                }
                int timeSaveScreen = 0;
                try {
                    timeSaveScreen = Integer.parseInt(edtTimeShowSaveScreen.getText().toString());
                    if(timeSaveScreen < 20 || timeSaveScreen > 3600){
                        ToastUtils.show(this, getString(R.string.require_time_show_save_screen));
                        break;
                    }
                }catch (Exception e){
                    ToastUtils.show(this, getString(R.string.require_time_show_save_screen));
                    break;
                }
                int showSaveScreen = 0;
                if(imbShowSaveScreen.isSelected()){
                    showSaveScreen = 1;
                }
                int numberDowntogether = 0;
                try {
                    numberDowntogether = Integer.parseInt(edtNumberDownloadTogether.getText().toString());
                    if(numberDowntogether < 1 || numberDowntogether > 3){
                        ToastUtils.show(this, getString(R.string.require_download_thread_pool));
                        break;
                    }
                }catch (Exception e){
                    ToastUtils.show(this, getString(R.string.require_download_thread_pool));
                    break;
                }
                int runSingerName = 0;
                if(imbRunSingerName.isSelected()){
                    runSingerName = 1;
                }
                // Example: speed 5, running text on, time 60, save screen off, 2 downloads, singer
                // name on gives "5,1,60,0,2,1".
                String bodySetting = speedRunningText + "," + showRunningText + "," +
                        timeSaveScreen + "," + showSaveScreen + "," +
                        numberDowntogether + "," + runSingerName;
                // Uses the same code 71 as the load request, but with a body that carries the new
                // values.
                SocketManagerV2.getInstance().sendRequestControlBox(this, (short) 71, bodySetting);
                break;
            case R.id.imb_show_running_text:
                switchSelectImageButton(imbShowRunningText);
                break;
            case R.id.imb_run_singer_name:
                switchSelectImageButton(imbRunSingerName);
                break;
            case R.id.imb_show_save_screen:
                switchSelectImageButton(imbShowSaveScreen);
                break;
        }
    }

    /**
     * Sends request 24 with 0 and the text; its reply goes to onSetTextAnnoucementSuccess.
     */
    public void setAnnoucement(String data) {
        SocketManagerV2.getInstance().sendRequestControlBox(this,
                (short) 24, 0, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both callbacks are cleared here.
        SocketManagerV2.onReceiveTextAnoucement = null;
        SocketManagerV2.onAnnoucementSetting = null;
    }
}
