package vn.os.karaoke.remote.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.main.Global;
import vn.os.karaoke.remote.stub.BoxStub;

/** J24 the admin menu; J25, J26 disk repair, restarts and power off; J34, J35 system info and update. */
public class AdminBoxTest extends AdminHost {

	@Test
	public void adminMenuOffersEveryFunction() {
		login();
		int[] titles = {R.string.videos_config, R.string.sounds_config, R.string.running_text,
				R.string.change_password, R.string.fix_hdd, R.string.qr_code, R.string.update_songs,
				R.string.songs_manager, R.string.settings_hotspot, R.string.settings_wifi, R.string.system,
				R.string.restart, R.string.shutdown};
		GridView grid = (GridView) admin.findViewById(R.id.gridview);
		// The grid has 14 cells but only 13 titles are listed, so the loop expects the last cell
		// to have an empty title: for i = 13, i < titles.length fails and the expected text is "".
		assertEquals(14, grid.getCount());
		for (int i = 0; i < grid.getCount(); i++) {
			String title = i < titles.length ? admin.getString(titles[i]) : "";
			assertEquals(title, text(grid.getAdapter().getView(i, null, grid), R.id.tv_title));
		}
		// The back arrow must finish the admin screen.
		click(admin, R.id.img_back);
		assertTrue(admin.isFinishing());
	}

	@Test
	public void diskRepairIsConfirmedThenSent() throws Exception {
		login();
		tile(R.string.fix_hdd);
		assertEquals(admin.getString(R.string.confirm_fix_hdd), dialogText());
		confirm();
		// The box must get command 38 within 5 s of the confirm; the toast check then waits for
		// the box's report to reach the screen.
		assertNotNull(box.awaitCommand(38, 5000));
		until("the box's report", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Disk checked"));
	}

	@Test
	public void restartsAndPowerOffAreConfirmedThenSent() throws Exception {
		login();
		int[] questions = {R.string.dialog_comfirm_restart_ktv, R.string.dialog_comfirm_restart_wifi,
				R.string.dialog_comfirm_restart_karaoke_box};
		// Each pass reopens the restart list, since picking an item replaces it with that item's
		// confirmation. item is both the list position and the index of its question.
		for (int item = 0; item < questions.length; item++) {
			tile(R.string.restart);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
			assertEquals(admin.getString(questions[item]), dialogText());
			confirm();
		}
		tile(R.string.shutdown);
		assertEquals(admin.getString(R.string.dialog_comfirm_poweroff), dialogText());
		confirm();
		// Waiting for 51, the last frame expected, before reading received() makes sure all four
		// frames are in the list when it is filtered.
		assertNotNull(box.awaitCommand(51, 5000));
		List<Integer> sent = new ArrayList<Integer>();
		for (BoxStub.Frame f : box.received()) {
			if (f.command >= 50 && f.command <= 53) {
				sent.add(f.command);
			}
		}
		// The three restart choices and the power off must give these four frames in the 50 to 53
		// range, in the order of the taps.
		assertEquals(Arrays.asList(50, 53, 50, 51), sent);
	}

	@Test
	public void systemInfoShowsTheBox() throws Exception {
		login();
		// Drops the frames sent during login, so that awaitCommand(66) below finds the one this
		// screen sends.
		box.clearReceived();
		SystemInfoActivity info = open(R.string.system, SystemInfoActivity.class);
		until("the system info", () -> text(info, R.id.tv_version).equals("1.0.7 (207)"));
		assertTrue(onBox(() -> text(info, R.id.tv_hdd).equals("1TB (" + box.onDisk.size() + " songs)")));
		assertTrue(text(info, R.id.tv_mac).matches("02:00(:[0-9A-F]{2}){4}"));
		assertEquals("55", text(info, R.id.tv_db_version));
		PackageInfo app = this.app.getPackageManager().getPackageInfo(this.app.getPackageName(), 0);
		// The app reports itself as "2|versionName|versionCode", built from its own package info.
		assertEquals("2|" + app.versionName + "|" + app.versionCode, box.awaitCommand(66, 1000).body);
	}

	/**
	 * The stop button [65] works on an Android box only (Global.isAndroidBox, which nothing in the
	 * app sets: the test stands for that box); the full update ends in a restart [50].
	 */
	@Test
	public void softwareUpdateCanBeStoppedOrRunToTheRestart() throws Exception {
		login();
		SystemInfoActivity info = open(R.string.system, SystemInfoActivity.class);
		// Set before the tap that starts the update, so that the run takes the Android box's path
		// with its stop button.
		Global.isAndroidBox = true;
		click(info, R.id.rl_update_firmware);
		assertEquals(info.getString(R.string.mess_update_software_warning), dialogText());
		confirm();
		until("the first step", () -> ShadowDialog.getLatestDialog() != null && dialogText().equals("Checking for updates"));
		Dialog progress = ShadowDialog.getLatestDialog();
		press(R.id.btn_stop_update_software);
		confirm();
		assertNotNull(box.awaitCommand(65, 5000));
		// After the stop, the same progress dialog stays open and shows the error text, and the
		// box's version stays at 207.
		until("the stop", () -> text(progress.getWindow().getDecorView(), R.id.tv_content)
				.equals(info.getString(R.string.update_software_error)));
		assertTrue(onBox(() -> box.versionCode == 207));

		// The second run is not stopped: the box moves to 208, and confirming the success message
		// sends the restart frame 50.
		click(info, R.id.rl_update_firmware);
		confirm();
		String done = info.getString(R.string.mess_update_software_success);
		until("the end of the update", () -> !progress.isShowing() && dialogText().equals(done));
		confirm();
		assertNotNull(box.awaitCommand(50, 5000));
		assertTrue(onBox(() -> box.versionCode == 208));
	}
}
