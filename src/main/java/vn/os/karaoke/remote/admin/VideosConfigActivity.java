/*
 * Lets an admin view and change the box's video output mode. Each time the screen resumes it
 * checks that a password is saved, then sets a static callback on SocketManagerV2 and asks the box
 * for its current mode behind a spinner. When the mode arrives, the callback hides the spinner and
 * marks the matching row. Tapping a row only marks it on screen and records it in outputSelect.
 * Save sends that value, and the box's answer is shown as a success or failure toast. onDestroy
 * clears the static callback so later replies do not reach this activity.
 */
package vn.os.karaoke.remote.admin;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.manager.SocketManagerV2;
import vn.os.karaoke.remote.utils.SharedPreferencesUtils;
import vn.os.karaoke.remote.utils.ToastUtils;

public class VideosConfigActivity extends AdminBaseActivity implements View.OnClickListener{

	/**
	 * These strings are compared exactly, case included, against the mode the box reports, and
	 * Save sends them unchanged.
	 */
	private static final String VIDEO_OUTPUT_1080I = "1080i";
	private static final String VIDEO_OUTPUT_720P = "720p";
	private static final String VIDEO_OUTPUT_1080P = "1080p";
	private static final String VIDEO_OUTPUT_AV = "av";

	private ProgressDialog dialogLoading;

	ImageView imvSelectVideo1080i;
	ImageView imvSelectVideo1080p;
	ImageView imvSelectVideo720p;
	ImageView imvSelectVideoAV;

	/**
	 * Holds the mode shown last, whether it came from the box or from a tap; Save sends this
	 * value, and it stays null until one of those happens.
	 */
	String outputSelect;

	/**
	 * Read only to check that a password exists; its value is never used on this screen.
	 */
	String password;
	TextView tvVideoNotice;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videos_config);
		dialogLoading = new ProgressDialog(this);
		dialogLoading.setTitle(getString(R.string.dialog_loading_title));
		dialogLoading.setMessage(getString(R.string.dialog_loading_content));
		dialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialogLoading.setCancelable(false);
		// Dialog turns cancelling back on when this is true, so back or a touch outside dismisses the
		// spinner; otherwise it closes only when the box reports a mode.
		dialogLoading.setCanceledOnTouchOutside(true);
		findview();
	}

	void findview(){
		tvVideoNotice = (TextView) findViewById(R.id.tv_video_notice);
		tvVideoNotice.setText(Html.fromHtml(getResources().getString(R.string.click_save_button_to_change_config)));
		findViewById(R.id.img_back).setOnClickListener(this);
		findViewById(R.id.ll_video_1080i).setOnClickListener(this);
		findViewById(R.id.ll_video_1080p).setOnClickListener(this);
		findViewById(R.id.ll_video_720p).setOnClickListener(this);
		findViewById(R.id.ll_video_AV).setOnClickListener(this);
		imvSelectVideo1080i = (ImageView) findViewById(R.id.imv_select_video_1080i);
		imvSelectVideo1080p = (ImageView) findViewById(R.id.imv_select_video_1080p);
		imvSelectVideo720p = (ImageView) findViewById(R.id.imv_select_video_720p);
		imvSelectVideoAV = (ImageView) findViewById(R.id.imv_select_video_AV);
		findViewById(R.id.rl_save).setOnClickListener(this);
	}

	@Override
	public void onResume(){
		super.onResume();
		// The setting is read again on every resume, so a password removed elsewhere closes this
		// screen before any request is sent.
		password = SharedPreferencesUtils.getSetting(this, "password", null);
		if(password==null) {
			finish();
			return;
		}
		// Because this runs on every resume, coming back to the screen shows the spinner again and
		// reloads the mode from the box.
		getVideoConfig();
	}

	private void getVideoConfig(){
		// The listener is a single static field, so it is set before the request goes out so the
		// reply is not missed, and it replaces any listener set earlier.
		SocketManagerV2.onReceiveVideoMode = new SocketManagerV2.OnReceiveVideoMode() {
			@Override
			public void onReceive(final String mode) {
				// View changes are posted with runOnUiThread, whichever thread delivers the reply.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (dialogLoading.isShowing()) {
							dialogLoading.dismiss();
						}
						showSelectVideoOutput(mode);
					}
				});

			}

			@Override
			public void onSetVideoOutputSuccess(String result) {
				// A null result or "0" counts as failure; any other string, for example "1",
				// counts as success.
				if (result != null && !result.equals("0")) {
					ToastUtils.showInUIThread(VideosConfigActivity.this, getString(R.string.set_video_mode_success));
				} else {
					ToastUtils.showInUIThread(VideosConfigActivity.this, getString(R.string.set_video_mode_fail));
				}
			}
		};
		dialogLoading.show();
		// request the current video output mode from the box
		SocketManagerV2.getInstance().sendRequestControlBox(this, (short) 27);
	}


	/**
	 * A mode that matches none of the four constants is still stored in outputSelect but leaves
	 * the marks as they were; for example "480p" changes no checkmark, and Save would send "480p".
	 */
	private void showSelectVideoOutput(String mode){
		outputSelect = mode;
		if(mode.equals(VIDEO_OUTPUT_1080I)){
			// Every mark is cleared before one is shown, so exactly one row stays marked.
			unselectAll();
			imvSelectVideo1080i.setVisibility(View.VISIBLE);
		}else if(mode.equals(VIDEO_OUTPUT_AV)){
			unselectAll();
			imvSelectVideoAV.setVisibility(View.VISIBLE);
		}else if(mode.equals(VIDEO_OUTPUT_720P)){
			unselectAll();
			imvSelectVideo720p.setVisibility(View.VISIBLE);
		}else if(mode.equals(VIDEO_OUTPUT_1080P)){
			unselectAll();
			imvSelectVideo1080p.setVisibility(View.VISIBLE);
		}
	}

	private void setVideoOutput(String videoOutput){
		// set the video output mode on the box
		SocketManagerV2.getInstance().sendRequestControlBox(this, (short) 26,0,videoOutput);
	}
	/**
	 * Tapping a row changes only the local selection; nothing reaches the box until Save is
	 * pressed.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.img_back:
				finish();
				break;
			case R.id.ll_video_1080i:
				showSelectVideoOutput(VIDEO_OUTPUT_1080I);
				break;
			case R.id.ll_video_1080p:
				showSelectVideoOutput(VIDEO_OUTPUT_1080P);
				break;
			case R.id.ll_video_720p:
				showSelectVideoOutput(VIDEO_OUTPUT_720P);
				break;
			case R.id.ll_video_AV:
				showSelectVideoOutput(VIDEO_OUTPUT_AV);
				break;
			case R.id.rl_save:
				// Sends whatever outputSelect holds at that moment, whether it was last reported
				// by the box or last tapped.
				setVideoOutput(outputSelect);
				break;
		}
	}

	/**
	 * INVISIBLE keeps each mark's space in the layout, so the rows do not shift when the selection
	 * changes.
	 */
	private void unselectAll(){
		imvSelectVideo1080i.setVisibility(View.INVISIBLE);
		imvSelectVideo1080p.setVisibility(View.INVISIBLE);
		imvSelectVideo720p.setVisibility(View.INVISIBLE);
		imvSelectVideoAV.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Clearing the static reference stops SocketManagerV2 from holding on to this activity and
		// calling into it after it is gone.
		SocketManagerV2.onReceiveVideoMode = null;
	}
}
