package vn.os.karaoke.remote.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.main.App;
import vn.os.karaoke.remote.manager.InternalConfig;
import vn.os.karaoke.remote.manager.InternalConfigManager;
import vn.os.karaoke.remote.model.WifiAdmin;

/** J27-J33 and J36: the admin settings screens, each loaded from the box and saved to it. */
public class AdminSettingsTest extends AdminHost {

	@Test
	public void videoOutputShowsTheBoxModeAndSavesTheChoice() {
		login();
		VideosConfigActivity video = open(R.string.videos_config, VideosConfigActivity.class);
		// The mark on 1080p appears only once the box's reply has arrived, so it shows that the
		// screen has loaded.
		until("the box's mode", () -> video.findViewById(R.id.imv_select_video_1080p).getVisibility() == View.VISIBLE);
		click(video, R.id.ll_video_720p);
		// Picking 720p must move the mark off 1080p before anything is saved.
		assertEquals(View.INVISIBLE, video.findViewById(R.id.imv_select_video_1080p).getVisibility());
		click(video, R.id.rl_save);
		awaitToast(R.string.set_video_mode_success);
		assertTrue(onBox(() -> box.videoMode.equals("720p")));
	}

	@Test
	public void soundSettingsLoadAndSaveClamped() {
		login();
		SoundConfigActivity sound = open(R.string.sounds_config, SoundConfigActivity.class);
		// "80" is the box's volume, shown once its sound settings have loaded.
		until("the box's settings", () -> text(sound, R.id.edt_volume).equals("80"));
		assertTrue(sound.findViewById(R.id.imb_sound_hdmi_output).isSelected());
		assertFalse(sound.findViewById(R.id.imb_sound_light_output).isSelected());
		assertEquals(View.VISIBLE, sound.findViewById(R.id.img_select_btn_3s).getVisibility());
		click(sound, R.id.imb_sound_light_output);
		click(sound, R.id.imb_mark);
		// 150 is above what the screen keeps: after the save the field shows 100, and the box's
		// stored settings hold 100, not 150.
		type(sound, R.id.edt_volume, "150");
		click(sound, R.id.rl_btn_5s);
		click(sound, R.id.rl_save);
		awaitToast(R.string.change_success);
		assertEquals("100", text(sound, R.id.edt_volume));
		assertTrue(onBox(() -> Arrays.equals(new int[] {1, 1, 1, 0, 1, 100, 5, 60, 5}, box.sound)));
	}

	@Test
	public void runningTextAndDisplaySettingsLoadAndSave() {
		login();
		RunningTextActivity running = open(R.string.running_text, RunningTextActivity.class);
		// Both fields are waited on, as the condition holds only once the text and the display
		// settings have both been filled in.
		until("the box's text and settings", () -> text(running, R.id.edt_content).equals("Welcome to the karaoke room")
				&& text(running, R.id.edt_time_show_save_screen).equals("60"));
		assertTrue(running.findViewById(R.id.imb_show_running_text).isSelected());
		assertFalse(running.findViewById(R.id.imb_show_save_screen).isSelected());
		type(running, R.id.edt_content, "Happy hour until ten");
		type(running, R.id.edt_speed_running_text, "7");
		type(running, R.id.edt_number_download_together, "3");
		// Turns on the screen saver, which was off when the screen loaded.
		click(running, R.id.imb_show_save_screen);
		click(running, R.id.rl_save);
		awaitToast(R.string.change_success);
		assertTrue(onBox(() -> box.runningText.equals("Happy hour until ten")
				&& Arrays.equals(new int[] {7, 1, 60, 1, 3, 1}, box.display)));
	}

	@Test
	public void adminPasswordChanges() {
		login();
		ChangePasswordActivity change = open(R.string.change_password, ChangePasswordActivity.class);
		// Both fields hold the same value; the box must end with it as its admin password.
		type(change, R.id.edt_new_pass, "5678");
		type(change, R.id.edt_re_new_pass, "5678");
		click(change, R.id.rl_save);
		awaitToast(R.string.set_admin_password_success);
		assertEquals("5678", box.adminPassword());
	}

	@Test
	public void qrCodeSettingsLoadAndSave() {
		login();
		QrCodeActivity qr = open(R.string.qr_code, QrCodeActivity.class);
		until("the box's QR settings", () -> text(qr, R.id.edt_time_show).equals("30"));
		assertTrue(qr.findViewById(R.id.imb_show_qr_code_on_tv).isSelected());
		assertFalse(qr.findViewById(R.id.imb_show_wifi_password).isSelected());
		// The Wi-Fi password toggle starts off and is turned on, and the 30 s loaded from the box
		// becomes 15 before the save.
		click(qr, R.id.imb_show_wifi_password);
		type(qr, R.id.edt_time_show, "15");
		click(qr, R.id.rl_save);
		awaitToast(R.string.change_success);
		assertTrue(onBox(() -> Arrays.equals(new int[] {1, 1, 15}, box.qr)));
	}

	@Test
	public void hotspotAndRoomCodeLoadAndSave() {
		login();
		SettingHotspotActivity hotspot = open(R.string.settings_hotspot, SettingHotspotActivity.class);
		// Waiting for both the name and the code makes sure the screen is loaded before the
		// password field is read.
		until("the box's hotspot and code", () -> text(hotspot, R.id.edt_wifi_name).equals("KaraokeBox")
				&& text(hotspot, R.id.edt_remote_code).equals("123"));
		assertEquals("12345678", text(hotspot, R.id.edt_wifi_pass));
		type(hotspot, R.id.edt_wifi_name, "Room 5");
		type(hotspot, R.id.edt_wifi_pass, "87654321");
		type(hotspot, R.id.edt_remote_code, "456");
		click(hotspot, R.id.rl_save);
		awaitToast(R.string.change_success);
		assertTrue(onBox(() -> box.hotspotSsid.equals("Room 5") && box.hotspotPassword.equals("87654321")
				&& box.roomCode.equals("456")));
	}

	/** Connects a secured network, turns Wi-Fi off and on (a new scan), then forgets a saved one. */
	@Test
	public void boxWifiConnectsTogglesAndForgets() {
		login();
		tile(R.string.settings_wifi);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(SettingWifiActivity.class.getName(), intent.getComponent().getClassName());
		// Built here rather than through startNext so that the controller stays at hand for the
		// pause, restart and destroy at the end.
		ActivityController<SettingWifiActivity> screen = Robolectric.buildActivity(SettingWifiActivity.class, intent).setup();
		SettingWifiActivity wifi = screen.get();
		ListView list = (ListView) wifi.findViewById(R.id.lvWifi);
		View onOff = wifi.findViewById(R.id.imb_on_if_wifi);
		until("the box's networks", () -> list.getCount() == 3);
		assertTrue(onOff.isSelected());

		// Row 2 is the secured "Office 5G", so a tap opens the login dialog with its name and
		// signal strength.
		list.getAdapter().getView(2, null, list).performClick();
		Dialog login = ShadowDialog.getLatestDialog();
		assertEquals("Office 5G", text(login.getWindow().getDecorView(), R.id.tv_wifi_name));
		assertEquals(wifi.getString(R.string.signal_strength_1), text(login.getWindow().getDecorView(), R.id.tv_signal_strength));
		((EditText) login.findViewById(R.id.edt_password)).setText("office2024");
		login.findViewById(R.id.btn_connect).performClick();
		awaitToast(R.string.connect_success);
		assertTrue(onBox(() -> box.wifis.get(2).connected == 1));

		onOff.performClick();
		// Both the switch and the box must show Wi-Fi off before it is turned back on.
		until("Wi-Fi off", () -> !onOff.isSelected() && onBox(() -> !box.wifiOn));
		onOff.performClick();
		// Turning Wi-Fi on brings a new scan, in which row 0 is listed as not connected.
		until("the new scan", () -> onOff.isSelected() && list.getCount() == 3
				&& ((WifiAdmin) list.getAdapter().getItem(0)).getConnected() == 0);

		// Forgetting row 0 must leave Wi-Fi on and that network no longer saved on the box.
		list.getAdapter().getView(0, null, list).performClick();
		press(R.id.btn_forget);
		awaitToast(R.string.delete_success);
		assertTrue(onBox(() -> box.wifiOn && box.wifis.get(0).saved == 0));

		// back on the screen after a while away, the list is scanned again every 10 s
		screen.pause().stop().restart().start().resume();
		// Cleared after the return to the screen, so only a scan request 36 sent since then
		// counts; the poll with no wait runs for up to 12 s, longer than the 10 s period.
		box.clearReceived();
		waitFor("a rescan", 12000, () -> {
			try {
				return box.awaitCommand(36, 0) != null;
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		});
		// Ends the screen's lifecycle before the host's teardown closes the socket.
		screen.pause().stop().destroy();
	}

	/** The box's store settings [74] and the phone's list options, kept in the InternalConfig file. */
	@Test
	public void storeSettingsAndListOptionsSave() {
		login();
		UpdateSongActivity store = open(R.string.update_songs, UpdateSongActivity.class);
		until("the box's store settings", () -> text(store, R.id.edt_password).equals("0000"));
		assertTrue(store.findViewById(R.id.imb_download_via_lan).isSelected());
		type(store, R.id.edt_password, "4321");
		click(store, R.id.imb_download_via_lan);
		click(store, R.id.imb_download_without_ask);
		click(store, R.id.imb_not_download_yet);
		click(store, R.id.imb_song_on_hdd);
		assertTrue(store.findViewById(R.id.imb_not_download_yet).isSelected());
		click(store, R.id.rl_save);
		awaitToast(R.string.change_success);
		assertTrue(onBox(() -> box.storePassword.equals("4321") && box.storeLan == 0));

		// A new, empty InternalConfig and a fresh init make the checks below read what was saved
		// to the file, not the object the screen changed.
		App.getInstance().setInternalConfig(new InternalConfig());
		InternalConfigManager.getInstance().init(app);
		InternalConfig saved = App.getInstance().getInternalConfig();
		assertTrue(saved.isDownloadWithoutConfirm());
		assertTrue(saved.isShowUndownloadedSongs());
		assertFalse(saved.isShowHddSongs());
		assertTrue(saved.isEnableSearchHddSongs());
	}
}
