/*
 * Builds a fresh Gson instance on every call. Both variants share the boolean and Collection
 * adapters and differ only in field naming: the first maps a field such as videoId to the key
 * video_id, and the second keeps names unchanged.
 */
package vn.os.karaoke.remote.vn.sm.lib;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Collection;

import vn.os.karaoke.remote.model.BooleanSerializer;
import vn.os.karaoke.remote.model.CollectionDeserializer;

public class GsonHelper {
    public static Gson getGsonSetting() {
        return new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .registerTypeAdapter(boolean.class, new BooleanSerializer())
                .registerTypeAdapter(Collection.class, new CollectionDeserializer())
                .create();
    }

    public static Gson getGsonSettingForYoutube() {
        return new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
                .registerTypeAdapter(boolean.class, new BooleanSerializer())
                .registerTypeAdapter(Collection.class, new CollectionDeserializer())
                .create();
    }
}
