package vn.os.karaoke.remote.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vn.os.karaoke.remote.HostTest;
import vn.os.karaoke.remote.R;

/** The digit keypad: its length limit submits and clears, delete, OK with what is typed, close, the clear-text mode. */
public class DialogAdminLoginRulesTest extends HostTest {

	@Test
	public void theLimitSubmitsAndClearsWhileOkSubmitsWhatIsTyped() {
		DialogAdminLogin dialog = new DialogAdminLogin(Robolectric.buildActivity(Activity.class).setup().get(),
				android.R.style.Theme_Dialog);
		final List<String> sent = new ArrayList<String>();
		dialog.setOnDialogAdminLoginListener(new DialogAdminLogin.OnDialogAdminLoginListener() {
			@Override
			public void onLoginAdmin(String password) {
				sent.add(password);
			}

			@Override
			public void onClickClose() {
				sent.add("close");
			}
		});
		dialog.setMAX_PASSWORD_LENGTH(3);
		dialog.setIsPassword(false);
		dialog.show();
		TextView shown = (TextView) dialog.findViewById(R.id.tv_password);
		assertEquals(InputType.TYPE_NULL, shown.getInputType());
		press(dialog, R.id.btn_key_1, R.id.btn_key_2, R.id.btn_key_delete);
		assertEquals("1", shown.getText().toString());
		press(dialog, R.id.btn_key_3, R.id.btn_key_4);
		assertEquals("", shown.getText().toString());
		press(dialog, R.id.btn_key_5, R.id.btn_key_6, R.id.btn_key_7, R.id.btn_key_8, R.id.btn_key_9, R.id.btn_key_0,
				R.id.btn_key_delete, R.id.ll_login_admin, R.id.btn_key_9, R.id.ll_login_admin);
		// a typed value longer than the limit submits when a delete brings it down to the limit
		dialog.setText("1234");
		press(dialog, R.id.btn_key_delete, R.id.btn_close_popup);
		assertEquals(Arrays.asList("134", "567", "890", "", "9", "123", "close"), sent);
		assertFalse(dialog.isShowing());
		dialog.setIsPassword(true);
		assertTrue(shown.getTransformationMethod() instanceof PasswordTransformationMethod);
	}

	private static void press(DialogAdminLogin dialog, int... keys) {
		for (int key : keys) {
			dialog.findViewById(key).performClick();
		}
	}
}
