package vn.os.karaoke.remote.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

import vn.os.karaoke.remote.HostTest;
import vn.os.karaoke.remote.R;

/** The connect dialog: its choices stay open and need a listener; the background and the close icon only dismiss. */
public class DialogConnectRulesTest extends HostTest {

	@Test
	public void choicesKeepItOpenAndTheBackgroundOrCloseDismissWithoutACall() {
		DialogConnect dialog = new DialogConnect(Robolectric.buildActivity(Activity.class).setup().get(), android.R.style.Theme_Dialog);
		final StringBuilder chosen = new StringBuilder();
		dialog.show();
		dialog.findViewById(R.id.iv_connect_wifi).performClick();
		dialog.setDialogConnectListener(new DialogConnect.DialogConnectListener() {
			@Override
			public void onClickConnectWifi() {
				chosen.append("wifi ");
			}

			@Override
			public void onClickScanQrCode() {
				chosen.append("qr ");
			}
		});
		dialog.findViewById(R.id.iv_show_scan_qr_code).performClick();
		dialog.findViewById(R.id.iv_connect_wifi).performClick();
		assertTrue(dialog.isShowing());
		for (int id : new int[] {R.id.ll_disconnect, R.id.iv_close_popup}) {
			dialog.show();
			dialog.findViewById(id).performClick();
			assertFalse(dialog.isShowing());
		}
		assertEquals("qr wifi ", chosen.toString());
	}
}
