/*
 * Runs the left menu's actions on a MainActivity connected to the box: first-run and menu song
 * book sync, the admin password keypad, app info with an update offer, the language switch, and
 * the connection state and favourites count the menu shows. Only the sync test starts with
 * connected(false), where the first-run dialog opens. dialog() is read after each click, so the
 * steps follow the order in which their dialogs open.
 */
package vn.os.karaoke.remote.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.admin.AdminActivity;
import vn.os.karaoke.remote.database.DbConnectionSongBook;
import vn.os.karaoke.remote.model.AppConfig;
import vn.os.karaoke.remote.utils.SharedPreferencesUtils;
import vn.os.karaoke.remote.vn.sm.lib.DataStore;

/** J19 song book sync, J20 admin login, J21 app info, J22 language, J23 the left menu itself. */
public class LeftMenuTest extends ScreenTest {

	@Test
	public void songBookIsSyncedFromTheBoxAtFirstRunAndFromTheMenu() throws Exception {
		// Gives the data directory's StatFs 100000 blocks, all free and available, before the app
		// starts.
		ShadowStatFs.registerStats(app.getDataDir(), 100000, 100000, 100000);
		MainActivity main = connected(false);
		waitFor("the first-run dialog", 5000, () -> dialog() != null && dialog().isShowing());
		// The dialog is kept, because the success text appears in this same dialog.
		Dialog first = dialog();
		first.findViewById(R.id.btn_alert_dialog_ok).performClick();
		waitFor("the first sync", 10000,
				() -> text(first, R.id.tv_update_data_first_content).equals(main.getString(R.string.sync_success)));
		// A successful first sync clears the first-run flag to 0 and leaves the box's 50 songs in
		// the book.
		assertEquals(0, App.getInstance().getIsFirstTimeOpenApp());
		assertEquals(50, new DbConnectionSongBook(app).countSong());
		first.findViewById(R.id.btn_alert_dialog_ok).performClick();
		assertFalse(first.isShowing());

		// The menu sync shows the progress bar at once; on success the bar hides, the success
		// toast shows and the label returns to its idle text.
		main.findViewById(R.id.ll_sync_db).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.progress_bar).getVisibility());
		waitFor("the menu sync", 10000, () -> main.getString(R.string.sync_success).equals(ShadowToast.getTextOfLatestToast())
				&& main.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE
				&& text(main, R.id.tv_sync_db).equals(main.getString(R.string.sync_data)));
	}

	@Test
	public void adminLogsInWithTheBoxPassword() throws Exception {
		MainActivity main = connected(true);
		main.findViewById(R.id.ll_settings).performClick();
		Dialog keypad = dialog();
		assertEquals(main.getString(R.string.tv_password), text(keypad, R.id.tv_title));
		// Four keys send 1234 as command 20; the box's answer starts AdminActivity and the
		// password is stored under password in the settings.
		for (int key : new int[]{R.id.btn_key_1, R.id.btn_key_2, R.id.btn_key_3, R.id.btn_key_4}) {
			keypad.findViewById(key).performClick();
		}
		assertEquals("1234", box.awaitCommand(20, 5000).body);
		waitFor("the admin screen", 5000, () -> shadowOf(app).peekNextStartedActivity() != null);
		startNext(AdminActivity.class);
		assertEquals("1234", SharedPreferencesUtils.getSetting(app, "password", null));
		assertFalse(keypad.isShowing());
	}

	@Test
	public void appInfoShowsTheVersionAndOffersANewerOne() throws Exception {
		MainActivity main = connected(true);
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
		main.findViewById(R.id.ll_info).performClick();
		assertEquals(main.getString(R.string.app_info) + " " + info.versionName, text(dialog(), R.id.tv_content));
		// The first time, only the single OK button shows, not the two-button row.
		assertEquals(View.GONE, dialog().findViewById(R.id.ll_btn).getVisibility());
		dialog().findViewById(R.id.btn_alert_dialog_ok_single).performClick();

		AppConfig config = new AppConfig();
		// A config one version code above the installed one makes the dialog offer an update,
		// whose OK opens the store page for this package.
		config.setVersionCode(info.versionCode + 1);
		App.getInstance().setAppConfig(config);
		main.findViewById(R.id.ll_info).performClick();
		dialog().findViewById(R.id.btn_alert_dialog_ok).performClick();
		assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void languageSwitchesToEnglish() throws Exception {
		MainActivity main = connected(true);
		assertEquals("Ca sĩ", text(main, R.id.tv_tab_singer));
		main.findViewById(R.id.ll_languages).performClick();
		dialog().findViewById(R.id.rl_language_en).performClick();
		// Switching language makes the activity again, so the test waits for the controller to
		// hold a new instance before reading English labels.
		ActivityController<MainActivity> screen = controller(main);
		waitFor("the screen made again", 5000, () -> screen.get() != main && screen.get().findViewById(R.id.tv_favorite_manager) != null);
		assertEquals("Singers", text(screen.get(), R.id.tv_tab_singer));
		assertEquals("Favourite songs (0)", text(screen.get(), R.id.tv_favorite_manager));
		assertEquals("en", DataStore.getInstance().getString("language", null));
	}

	@Test
	public void leftMenuShowsTheConnectionAndFavouritesAndOpensScreens() throws Exception {
		MainActivity main = connected(true);
		assertEquals(main.getString(R.string.main_connected_to, BOX_IP), text(main, R.id.tv_connect));
		assertEquals(R.drawable.ic_wifi__bar_connected, icon(main));
		assertEquals(main.getString(R.string.favorite_manager) + " (0)", text(main, R.id.tv_favorite_manager));
		favourites(1001, 1002);
		// Favourites added after the screen is shown reach the count only after a pause and
		// resume.
		controller(main).pause().resume();
		assertEquals(main.getString(R.string.favorite_manager) + " (2)", text(main, R.id.tv_favorite_manager));

		main.findViewById(R.id.ll_new_songs).performClick();
		// New songs opens SongByActivity with type 3 in its data bundle.
		assertEquals(3, startNext(SongByActivity.class).getIntent().getBundleExtra("data").getInt("type"));

		main.findViewById(R.id.ll_disconnect).performClick();
		dialog().findViewById(R.id.btn_alert_dialog_ok).performClick();
		assertEquals(main.getString(R.string.main_not_connected), text(main, R.id.tv_connect));
		// After a confirmed disconnect the icon is the plain dot, and Settings opens the connect
		// dialog instead of the keypad.
		assertEquals(R.drawable.shape_dot, icon(main));
		main.findViewById(R.id.ll_settings).performClick();
		assertTrue(main.dialogConnect.isShowing());
	}

	private static int icon(MainActivity main) {
		// The resource id the connection icon was made from, read through its shadow.
		return shadowOf(((ImageView) main.findViewById(R.id.iv_connect)).getDrawable()).getCreatedFromResId();
	}
}
