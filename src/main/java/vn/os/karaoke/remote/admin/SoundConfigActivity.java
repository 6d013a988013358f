/*
 * Lets an admin view and edit a sound configuration held by a remote box through SocketManagerV2.
 * Each onResume checks for a saved password and closes the screen if none is stored. Otherwise it
 * installs a static reply listener, shows a loading dialog and sends request 69. The reply is a
 * comma-separated string of nine fields that fills five toggle buttons, three numeric fields and a
 * three-way time option. save() reads the same widgets back, clamps and validates the numbers, and
 * sends them in that same field order with request 70; onSaveSuccess reports the outcome as a
 * toast, and onDestroy removes the static listener.
 */
package vn.os.karaoke.remote.admin;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.manager.SocketManagerV2;
import vn.os.karaoke.remote.utils.AlertDialogUtils;
import vn.os.karaoke.remote.utils.SharedPreferencesUtils;
import vn.os.karaoke.remote.utils.ToastUtils;

public class SoundConfigActivity extends AdminBaseActivity implements View.OnClickListener {

    /**
     * Spinner shown when getInfo sends its request and dismissed when a reply reaches
     * onReceiveInfo.
     */
    private ProgressDialog dialogLoading;
    EditText edtVolume;
    EditText edtStepUpDownVolume;
    EditText edtAutoplayVolume;
    ImageButton imbHdmiOutput;
    ImageButton imbLightOutput;
    ImageButton imbSoundBalance;
    ImageButton imbMark;
    ImageButton imbVocalWhenStart;
    TextView tvVideoNotice;

    ImageView imgBtnOff, imgBtn3s, imgBtn5s;
    ImageView imgSelectBtnOff, imgSelectBtn3s, imgSelect5s;

    RelativeLayout rlBtnOff, rlBtn3s, rlBtn5s;
    /**
     * Time option last received or picked, sent as the ninth field by save(). It stays 0 (off)
     * until a reply or a click sets it, and it keeps any other integer the box replies with.
     */
    int current_time_up_volume;
    final int TAG_TIME_UP_VOLUME_OFF = 0;
    final int TAG_TIME_UP_VOLUME_3S = 3;
    final int TAG_TIME_UP_VOLUME_5S = 5;

    /**
     * Only checked for presence in onResume; no other code here reads its value.
     */
    String password;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_config);
        dialogLoading = new ProgressDialog(this);
        dialogLoading.setTitle(getString(R.string.dialog_loading_title));
        dialogLoading.setMessage(getString(R.string.dialog_loading_content));
        dialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialogLoading.setCancelable(false);
        // A touch outside the spinner dismisses it, so the screen does not stay covered if the box
        // never replies.
        dialogLoading.setCanceledOnTouchOutside(true);
        findview();
    }

    void findview() {
        tvVideoNotice = (TextView) findViewById(R.id.tv_video_notice);
        // Html.fromHtml lets the string resource carry markup for the notice text.
        tvVideoNotice.setText(Html.fromHtml(getResources().getString(R.string.click_save_button_to_change_config)));

        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.rl_save).setOnClickListener(this);

        imbHdmiOutput = (ImageButton) findViewById(R.id.imb_sound_hdmi_output);
        imbLightOutput = (ImageButton) findViewById(R.id.imb_sound_light_output);
        imbMark = (ImageButton) findViewById(R.id.imb_mark);
        imbSoundBalance = (ImageButton) findViewById(R.id.imb_sound_balance);
        imbVocalWhenStart = (ImageButton) findViewById(R.id.imb_vocal_when_start);

        imbHdmiOutput.setOnClickListener(this);
        imbLightOutput.setOnClickListener(this);
        imbMark.setOnClickListener(this);
        imbSoundBalance.setOnClickListener(this);
        imbVocalWhenStart.setOnClickListener(this);

        edtVolume = (EditText) findViewById(R.id.edt_volume);
        edtStepUpDownVolume = (EditText) findViewById(R.id.edt_step_up_down_volume);
        edtAutoplayVolume = (EditText) findViewById(R.id.edt_autoplay_volume);
        // A null transformation shows the digits exactly as typed.
        edtVolume.setTransformationMethod(null);
        edtStepUpDownVolume.setTransformationMethod(null);
        edtAutoplayVolume.setTransformationMethod(null);

        rlBtnOff = (RelativeLayout) findViewById(R.id.rl_btn_off);
        rlBtn3s = (RelativeLayout) findViewById(R.id.rl_btn_3s);
        rlBtn5s = (RelativeLayout) findViewById(R.id.rl_btn_5s);
        rlBtnOff.setOnClickListener(this);
        rlBtn3s.setOnClickListener(this);
        rlBtn5s.setOnClickListener(this);

        imgBtnOff = (ImageView) findViewById(R.id.img_btn_off);
        imgBtn3s = (ImageView) findViewById(R.id.img_btn_3s);
        imgBtn5s = (ImageView) findViewById(R.id.img_btn_5s);
        imgSelectBtnOff = (ImageView) findViewById(R.id.img_select_btn_off);
        imgSelectBtn3s = (ImageView) findViewById(R.id.img_select_btn_3s);
        imgSelect5s = (ImageView) findViewById(R.id.img_select_btn_5s);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume, so returning to this screen reloads the box's settings and
        // replaces any unsaved edits.
        password = SharedPreferencesUtils.getSetting(this, "password", null);
        // Without a stored password the screen closes before any request is sent.
        if(password == null) {
            finish();
            return;
        }
        getInfo();
    }

    private void getInfo() {
        // The listener is a static field on SocketManagerV2, so a single listener is held at a
        // time; it is assigned before the request is sent so a reply cannot arrive with no
        // listener in place.
        SocketManagerV2.onReceiveSoundInfo = new SocketManagerV2.OnReceiveSoundInfo() {
            @Override
            public void onReceiveInfo(final String body) {
                try {
                    // View updates are posted to the UI thread, the thread that may change these
                    // widgets. Example: "1,0,1,1,0,80,5,60,3" selects hdmi, balance and mark,
                    // clears light and vocal, fills 80, 5 and 60 into the number fields and
                    // highlights the 3s option.
                    SoundConfigActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            // The spinner is dismissed before the field check, so it also closes
                            // when the reply is then dropped.
                            if (dialogLoading.isShowing()) {
                                dialogLoading.dismiss();
                            }
                            String[] bodySplit = body.split(",");
                            // A reply without nine fields, or with a ninth that is not a number,
                            // is dropped.
                            if (bodySplit.length < 9 || !bodySplit[8].matches("-?\\d+"))
                                return;
                            // hdmi output
                            if (bodySplit[0].equals("1")) {
                                imbHdmiOutput.setSelected(true);
                            } else {
                                imbHdmiOutput.setSelected(false);
                            }

                            // light output
                            if (bodySplit[1].equals("1")) {
                                imbLightOutput.setSelected(true);
                            } else {
                                imbLightOutput.setSelected(false);
                            }

                            // sound balance
                            if (bodySplit[2].equals("1")) {
                                imbSoundBalance.setSelected(true);
                            } else {
                                imbSoundBalance.setSelected(false);
                            }

                            // sound mark
                            if (bodySplit[3].equals("1")) {
                                imbMark.setSelected(true);
                            } else {
                                imbMark.setSelected(false);
                            }

                            // vocal when start
                            if (bodySplit[4].equals("1")) {
                                imbVocalWhenStart.setSelected(true);
                            } else {
                                imbVocalWhenStart.setSelected(false);
                            }

                            // sound volume
                            edtVolume.setText(bodySplit[5]);
                            edtStepUpDownVolume.setText(bodySplit[6]);
                            edtAutoplayVolume.setText(bodySplit[7]);

                            // Stored before highlighting, so a later save() sends the box's value
                            // back unchanged unless the user picks another option.
                            current_time_up_volume = Integer.parseInt(bodySplit[8]);
                            selectTimeUpVolume(current_time_up_volume);
                        }
                    });

                } catch (Exception e) {
                }
            }

            @Override
            public void onSaveSuccess(String body) {
                // Any non-null body other than "0" counts as success; a null body or "0" reports
                // failure.
                if (body != null && !body.equals("0")) {
                    ToastUtils.showInUIThread(SoundConfigActivity.this, getString(R.string.change_success));
                } else {
                    ToastUtils.showInUIThread(SoundConfigActivity.this, getString(R.string.change_fail));
                }
            }
        };
        // The spinner is shown before the request so it covers the whole wait for a reply.
        dialogLoading.show();
        SocketManagerV2.getInstance().sendRequestControlBox(this, (short) 69);
    }

    /**
     * Flips a toggle's selected state on screen only; nothing is sent until save() reads these
     * states.
     */
    private void switchSelectImageButton(ImageButton imageButton) {
        if (imageButton.isSelected()) {
            imageButton.setSelected(false);
        } else {
            imageButton.setSelected(true);
        }
    }

    /**
     * Highlights one of the three time options and shows its check mark while hiding the others.
     * Values other than 0, 3 and 5 match no case and leave the views as they were.
     */
    private void selectTimeUpVolume(int tag) {
        switch (tag) {
            case TAG_TIME_UP_VOLUME_OFF:
                imgBtnOff.setBackgroundResource(R.drawable.btn_audio_active);
                imgSelectBtnOff.setVisibility(View.VISIBLE);
                imgBtn3s.setBackgroundResource(R.drawable.btn_audio_normal);
                imgSelectBtn3s.setVisibility(View.GONE);
                imgBtn5s.setBackgroundResource(R.drawable.btn_audio_normal);
                imgSelect5s.setVisibility(View.GONE);
                break;
            case TAG_TIME_UP_VOLUME_3S:
                imgBtnOff.setBackgroundResource(R.drawable.btn_audio_normal);
                imgSelectBtnOff.setVisibility(View.GONE);
                imgBtn3s.setBackgroundResource(R.drawable.btn_audio_active);
                imgSelectBtn3s.setVisibility(View.VISIBLE);
                imgBtn5s.setBackgroundResource(R.drawable.btn_audio_normal);
                imgSelect5s.setVisibility(View.GONE);
                break;
            case TAG_TIME_UP_VOLUME_5S:
                imgBtnOff.setBackgroundResource(R.drawable.btn_audio_normal);
                imgSelectBtnOff.setVisibility(View.GONE);
                imgBtn3s.setBackgroundResource(R.drawable.btn_audio_normal);
                imgSelectBtn3s.setVisibility(View.GONE);
                imgBtn5s.setBackgroundResource(R.drawable.btn_audio_active);
                imgSelect5s.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imb_mark:
                switchSelectImageButton(imbMark);
                break;
            case R.id.imb_sound_balance:
                switchSelectImageButton(imbSoundBalance);
                break;
            case R.id.imb_sound_hdmi_output:
                switchSelectImageButton(imbHdmiOutput);
                break;
            case R.id.imb_sound_light_output:
                switchSelectImageButton(imbLightOutput);
                break;
            case R.id.imb_vocal_when_start:
                switchSelectImageButton(imbVocalWhenStart);
                break;
            case R.id.img_back:
                finish();
                break;
            case R.id.rl_btn_3s:
                current_time_up_volume = TAG_TIME_UP_VOLUME_3S;
                selectTimeUpVolume(current_time_up_volume);
                break;
            case R.id.rl_btn_5s:
                current_time_up_volume = TAG_TIME_UP_VOLUME_5S;
                selectTimeUpVolume(current_time_up_volume);
                break;
            case R.id.rl_btn_off:
                current_time_up_volume = TAG_TIME_UP_VOLUME_OFF;
                selectTimeUpVolume(current_time_up_volume);
                break;
            case R.id.rl_save:
                save();
                break;
        }
    }

    private void save() {
        // Each toggle becomes 1 when selected and 0 otherwise, giving the first five fields of the
        // body.
        int hdmi = 0;
        if (imbHdmiOutput.isSelected()) {
            hdmi = 1;
        }

        int congquang = 0;
        if (imbLightOutput.isSelected()) {
            congquang = 1;
        }

        int amthanh = 0;
        if (imbSoundBalance.isSelected()) {
            amthanh = 1;
        }

        int chamdiem = 0;
        if (imbMark.isSelected()) {
            chamdiem = 1;
        }

        int tachloi = 0;
        if (imbVocalWhenStart.isSelected()) {
            tachloi = 1;
        }

        // Volume is clamped to 0..100 and the clamped value is written back into the field, so the
        // screen shows what is sent; "150" becomes 100 and "-5" becomes 0. Text that is not an
        // integer, including an empty field, shows an error dialog and ends the save with nothing
        // sent.
        int volume;
        try {
            volume = Integer.parseInt(edtVolume.getText().toString().trim());
            if (volume < 0) {
                volume = 0;
                edtVolume.setText("0");
            }
            if (volume > 100) {
                volume = 100;
                edtVolume.setText("100");
            }
        } catch (Exception e) {
            AlertDialogUtils.showInfoDialog(SoundConfigActivity.this,
                    "",
                    getString(R.string.volume_invalid), false, null);
            return;
        }

        // Step is clamped to 0..10 in the same way, so "12" becomes 10. The three numbers are
        // checked in order, and the first invalid one ends the save before later fields are read.
        int stepUpDownVolume;
        try {
            stepUpDownVolume = Integer.parseInt(edtStepUpDownVolume.getText().toString().trim());
            if (stepUpDownVolume < 0) {
                stepUpDownVolume = 0;
                edtStepUpDownVolume.setText("0");
            }
            if (stepUpDownVolume > 10) {
                stepUpDownVolume = 10;
                edtStepUpDownVolume.setText("10");
            }
        } catch (Exception e) {
            AlertDialogUtils.showInfoDialog(SoundConfigActivity.this,
                    "",
                    getString(R.string.step_up_volume_invalid), false, null);
            return;
        }

        // Autoplay volume uses the same 0..100 clamp and error handling as volume.
        int autoplayVolume;
        try {
            autoplayVolume = Integer.parseInt(edtAutoplayVolume.getText().toString().trim());
            if (autoplayVolume < 0) {
                autoplayVolume = 0;
                edtAutoplayVolume.setText("0");
            }
            if (autoplayVolume > 100) {
                autoplayVolume = 100;
                edtAutoplayVolume.setText("100");
            }
        } catch (Exception e) {
            AlertDialogUtils.showInfoDialog(SoundConfigActivity.this,
                    "",
                    getString(R.string.autoplay_volume_invalid), false, null);
            return;
        }

        // Fields follow the same order that onReceiveInfo reads, for example
        // "1,0,1,1,0,80,5,60,3", so a reply of this form fills the same widgets.
        String body = hdmi + "," + congquang + "," + amthanh + "," + chamdiem + "," + tachloi + "," +
                volume + "," + stepUpDownVolume + "," + autoplayVolume + "," + current_time_up_volume;

        SocketManagerV2.getInstance().sendRequestControlBox(SoundConfigActivity.this, (short) 70, body);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static listener keeps later replies from touching this destroyed screen's
        // views and stops SocketManagerV2 from holding a reference to it.
        SocketManagerV2.onReceiveSoundInfo = null;
    }
}
