package vn.os.karaoke.remote.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import vn.os.karaoke.remote.HostTest;
import vn.os.karaoke.remote.R;

/**
 * J01 and J02, and the README's start: the launcher as a user starts it, MainActivity connected to the box,
 * and a PNG of the screen it reaches (target/start.png).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends HostTest {

	/** A location refusal that the system no longer asks about is not asked again at once; its reason shows. */
	@Test
	public void aLocationRefusalForGoodEndsTheRequests() {
		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		ShadowActivity.PermissionsRequest asked = shadowOf(loading).getLastRequestedPermission();
		loading.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[] {PackageManager.PERMISSION_DENIED});
		assertSame(asked, shadowOf(loading).getLastRequestedPermission());
		assertEquals(app.getString(R.string.mess_permission_location), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void launcherOpensMainScreenConnectedToTheBox() throws Exception {
		MainActivity main = startApp();
		assertTrue(Global.dbSongCount > 0);
		assertEquals(PHONE_IP, App.getInstance().getTabletIp());
		waitFor("the box connection", 20000, () -> Global.isConnectedKaraBox && Global.versionCodeKaraBox >= 207);
		settle(500);
		View root = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("start.png", "target/start.png"));
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
