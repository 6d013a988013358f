package vn.os.karaoke.remote.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;

import vn.os.karaoke.remote.HostTest;
import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.main.App;
import vn.os.karaoke.remote.main.Global;
import vn.os.karaoke.remote.main.MainActivity;
import vn.os.karaoke.remote.vn.sm.lib.XUtil;

/** The first-run sync dialog: OK starts a sync and turns into a close once the sync fails or the box is gone. */
public class DialogUpdateDataFirstRulesTest extends HostTest {

	@Test
	public void okClosesOnlyAfterTheSyncEndsOrTheBoxIsGone() {
		App.getInstance().setIsFirstTimeOpenApp(0);
		ShadowStatFs.registerStats(app.getCacheDir(), 100000, 0, 0);
		App.getInstance().setIp(null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		boolean connected = Global.isConnectedKaraBox;
		try {
			DialogUpdateDataFirst full = open(main);
			full.btnOK.performClick();
			assertEquals(main.getString(R.string.sync_not_enough_memory), full.txtMessage.getText().toString());
			assertEquals(View.VISIBLE, full.llBtnOk.getVisibility());
			full.btnOK.performClick();
			assertFalse(full.isShowing());

			DialogUpdateDataFirst dialog = open(main);
			dialog.onUpdateProgressDb(42);
			String progress = main.getString(R.string.downloading) + ": 42%";
			for (boolean box : new boolean[] {true, false}) {
				Global.isConnectedKaraBox = box;
				XUtil.sendEvent(main, "disconnect_to_box");
				shadowOf(Looper.getMainLooper()).idle();
				assertEquals(box ? progress : main.getString(R.string.mess_cancel_update_data_first),
						dialog.txtMessage.getText().toString());
			}
			dialog.btnOK.performClick();
			assertFalse(dialog.isShowing());
		} finally {
			Global.isConnectedKaraBox = connected;
		}
	}

	private static DialogUpdateDataFirst open(MainActivity main) {
		DialogUpdateDataFirst dialog = new DialogUpdateDataFirst();
		dialog.createDialog(main);
		dialog.show();
		return dialog;
	}
}
