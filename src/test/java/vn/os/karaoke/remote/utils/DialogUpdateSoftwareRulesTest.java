package vn.os.karaoke.remote.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import vn.os.karaoke.remote.HostTest;
import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.main.Global;

/** The update dialog's button: a confirmed stop only on an Android box while the update runs, else a close. */
public class DialogUpdateSoftwareRulesTest extends HostTest {

	@Test
	public void theButtonAsksToStopOnlyARunningUpdateOnAnAndroidBox() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		boolean androidBox = Global.isAndroidBox;
		try {
			Global.isAndroidBox = false;
			DialogUpdateSoftware other = open(screen, R.string.ok);
			other.findViewById(R.id.btn_stop_update_software).performClick();
			assertFalse(other.isShowing());
			assertSame(other, ShadowDialog.getLatestDialog());

			Global.isAndroidBox = true;
			DialogUpdateSoftware dialog = open(screen, R.string.stop_update_software);
			dialog.setOnDialogUpdateSoftwareEvent(() -> { throw new AssertionError("stopped without a confirm"); });
			dialog.findViewById(R.id.btn_stop_update_software).performClick();
			Dialog confirm = ShadowDialog.getLatestDialog();
			assertNotSame(dialog, confirm);
			confirm.findViewById(R.id.btn_alert_dialog_cancel).performClick();
			assertTrue(dialog.isShowing());
			dialog.setButtonDone(true);
			assertEquals(screen.getString(R.string.ok), ((Button) dialog.findViewById(R.id.btn_stop_update_software)).getText());
			dialog.findViewById(R.id.btn_stop_update_software).performClick();
			assertFalse(dialog.isShowing());
			assertSame(confirm, ShadowDialog.getLatestDialog());
		} finally {
			Global.isAndroidBox = androidBox;
		}
	}

	private static DialogUpdateSoftware open(Activity screen, int label) {
		DialogUpdateSoftware dialog = new DialogUpdateSoftware(screen, android.R.style.Theme_Dialog);
		dialog.show();
		assertEquals(screen.getString(label), ((Button) dialog.findViewById(R.id.btn_stop_update_software)).getText());
		return dialog;
	}
}
