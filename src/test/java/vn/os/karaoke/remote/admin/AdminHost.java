/*
 * Gives the admin tests their shared way in and their screen helpers. login() starts the app as a
 * user would, waits for the box connection, enters the keypad code and opens AdminActivity; tile,
 * open, click and the dialog helpers then drive that screen. Every wait goes through
 * HostTest.waitFor, so the main looper keeps running while the app's threads talk to the box.
 */
package vn.os.karaoke.remote.admin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import vn.os.karaoke.remote.HostTest;
import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.main.Global;
import vn.os.karaoke.remote.main.MainActivity;

/**
 * The admin area as a user reaches it: the app's start, the left menu's settings row, the keypad
 * (password 1234 [20]), AdminActivity, then its grid tiles.
 */
public abstract class AdminHost extends HostTest {

	/**
	 * Set by login(); tile() and open() read it, so they only work after login().
	 */
	protected AdminActivity admin;

	protected AdminActivity login() {
		MainActivity main = startApp();
		// Allows up to 20 s for the socket to the box, since the settings row is tapped only once
		// it is connected.
		waitFor("the box connection", 20000, () -> Global.isConnectedKaraBox);
		main.findViewById(R.id.ll_settings).performClick();
		Dialog keypad = ShadowDialog.getLatestDialog();
		for (int key : new int[] {R.id.btn_key_1, R.id.btn_key_2, R.id.btn_key_3, R.id.btn_key_4}) {
			keypad.findViewById(key).performClick();
		}
		// peek leaves the started intent in place, so that startNext can take it and check that it
		// opens AdminActivity.
		waitFor("the admin menu", 10000, () -> shadowOf(app).peekNextStartedActivity() != null);
		return admin = startNext(AdminActivity.class);
	}

	/** Taps the grid cell with this title. */
	protected void tile(int title) {
		// Each cell is a fresh view from the adapter, not the one on screen; clicking it runs the
		// listener the adapter set on it. If two titles match, the first cell wins.
		GridView grid = (GridView) admin.findViewById(R.id.gridview);
		for (int i = 0; i < grid.getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			if (text(cell, R.id.tv_title).equals(admin.getString(title))) {
				cell.performClick();
				return;
			}
		}
		throw new AssertionError("no tile " + admin.getString(title));
	}

	protected <T extends Activity> T open(int title, Class<T> type) {
		tile(title);
		return startNext(type);
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		// Searches the window's decor view, so ids anywhere in the activity's window are found.
		return text(activity.getWindow().getDecorView(), id);
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** A button of the dialog shown last. */
	protected static void press(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/** OK of the OK / Cancel row of the last message dialog (AlertDialogUtils). */
	protected static void confirm() {
		press(R.id.btn_alert_dialog_ok);
	}

	protected static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString();
	}

	protected void awaitToast(int message) {
		String expected = app.getString(message);
		// Only the latest toast counts, compared with the resolved string, for up to 10 s.
		waitFor("the toast " + expected, 10000, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static void until(String what, BooleanSupplier condition) {
		waitFor(what, 10000, condition);
	}

	/** Reads the stand-in's state under its lock. */
	protected boolean onBox(BooleanSupplier condition) {
		synchronized (box) {
			return condition.getAsBoolean();
		}
	}
}
