package vn.os.karaoke.remote.vn.sm.lib;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import vn.os.karaoke.remote.model.AHModel;
import vn.os.karaoke.remote.model.BoxYoutubeData;
import vn.os.karaoke.remote.model.BoxYoutubeVideo;
import vn.os.karaoke.remote.model.MixCloudSong;
import vn.os.karaoke.remote.model.MixCloud;
import vn.os.karaoke.remote.model.SoundCloud;
import vn.os.karaoke.remote.model.SoundCloudFromBox;

/** The app's Gson: boolean and collection forms, and the search replies' snake_case keys on the models. */
public class GsonHelperRulesTest {

	private final Gson gson = GsonHelper.getGsonSetting();

	@Test
	public void booleansAndCollectionsAreReadInEachFormTheyArrive() {
		StringBuilder read = new StringBuilder();
		for (String json : new String[] {"1", "\"1\"", "\" true \"", "true", "0", "\"0\"", "\"no\"", "false", "2"}) {
			read.append(gson.fromJson(json, boolean.class) ? 'T' : 'F');
		}
		assertEquals("TTTTFFFFT", read.toString());
		assertEquals(Arrays.asList(5), gson.fromJson("5", new TypeToken<Collection<Integer>>() {}.getType()));
		assertEquals(Arrays.asList(1, 2), gson.fromJson("[1,2]", new TypeToken<Collection<Integer>>() {}.getType()));
	}

	@Test
	public void searchRepliesFillTheModelsFromSnakeCaseKeys() {
		String youtube = "{\"next_url\":\"40\",\"list_length\":2,\"list\":[{\"video_id\":\"abc\",\"title\":\"A\",\"thumb\":\"t.jpg\"},"
				+ "{\"video_id\":\"def\",\"title\":\"B\"}]}";
		BoxYoutubeData page = gson.fromJson(youtube, BoxYoutubeData.class);
		StringBuilder shown = new StringBuilder(page.getNextUrl());
		for (BoxYoutubeVideo video : page.getList()) {
			shown.append(' ').append(video.getVideoId()).append('/').append(video.getTitle()).append('/').append(video.getThumb());
		}
		assertEquals("40 abc/A/t.jpg def/B/", shown.toString());
		AHModel other = gson.fromJson(youtube, AHModel.class);
		assertEquals("40 2 def", other.getNext_url() + " " + other.getList_length() + " " + other.getList().get(1).getVideo_id());

		String track = "{\"id\":7,\"title\":\"S\",\"user\":{\"username\":\"u\"}}";
		ArrayList<SoundCloud> tracks = gson.fromJson("[" + track + "]", new TypeToken<ArrayList<SoundCloud>>() {}.getType());
		SoundCloud wrapped = gson.fromJson("{\"collection\":[" + track + "]}", SoundCloudFromBox.class).getCollection().get(0);
		for (SoundCloud t : Arrays.asList(tracks.get(0), wrapped)) {
			assertEquals("7 S u", t.getId() + " " + t.getTitle() + " " + t.getUser().getUsername());
		}
		MixCloudSong cast = gson.fromJson("{\"data\":[{\"name\":\"M\",\"url\":\"/a/m/\",\"user\":{\"name\":\"n\"}}]}",
				MixCloud.class).getData().get(0);
		assertEquals("M /a/m/ n", cast.getName() + " " + cast.getUrl() + " " + cast.getUser().getName());
	}
}
