package vn.os.karaoke.remote.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

import vn.os.karaoke.remote.HostTest;
import vn.os.karaoke.remote.database.DbConnectionSongBook;
import vn.os.karaoke.remote.database.DbConnectionUserSong;
import vn.os.karaoke.remote.model.Song;

/** Helpers of the job tests of the left menu's screens: a connected main screen, rows of the real lists, dialogs. */
abstract class ScreenTest extends HostTest {

	/** The launcher as a user starts it, then the box connected (its 66 answered: 13 asked). */
	MainActivity connected(boolean synced) {
		if (synced) {
			App.getInstance().setIsFirstTimeOpenApp(0);
		}
		MainActivity main = startApp();
		waitFor("the box connection", 20000, () -> Global.isConnectedKaraBox
				&& box.received().stream().anyMatch(f -> f.command == 13));
		return main;
	}

	/** Stores songs of the song book as favourites, as the add screen does. */
	void favourites(Integer... ids) {
		DbConnectionUserSong favourites = new DbConnectionUserSong(app);
		for (Song song : new DbConnectionSongBook(app).getListSong(new ArrayList<>(Arrays.asList(ids)))) {
			favourites.addToFavoriteSong(song);
		}
	}

	/** The controller that drives the activity, to pause and resume it as the system does. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> controller(T activity) {
		return (ActivityController<T>) ReflectionHelpers.getField(shadowOf(activity), "controller");
	}

	/** The laid-out row of the list that shows the text. */
	static View row(ListView list, String text) {
		View[] found = new View[1];
		waitFor("a row " + text, 10000, () -> {
			for (int i = 0; i < list.getChildCount() && found[0] == null; i++) {
				found[0] = has(list.getChildAt(i), text) ? list.getChildAt(i) : null;
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static boolean has(View view, String text) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString().contains(text);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (has(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	static String text(Object root, int id) {
		View view = root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((Activity) root).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}
}
