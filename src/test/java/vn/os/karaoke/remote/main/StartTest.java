package vn.os.karaoke.remote.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import vn.os.karaoke.remote.HostTest;

/**
 * J01 and J02, and the README's start: the launcher as a user starts it, MainActivity connected to the box,
 * and a PNG of the screen it reaches (target/start.png).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends HostTest {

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
