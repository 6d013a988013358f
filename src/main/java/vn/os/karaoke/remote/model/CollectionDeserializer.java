/*
 * Gson deserializer for collection-typed fields: it reads the element type from the declared
 * generic type and hands each element back to the context to decode. It never returns null.
 */
package vn.os.karaoke.remote.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Reads a JSON array into an ArrayList of the declared element type. A single value becomes a
 * list of one.
 */
public class CollectionDeserializer implements JsonDeserializer<Collection<?>> {

	public CollectionDeserializer() {
	}

	@Override
	public Collection<?> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		// A raw Collection has no type argument, so elements fall back to Object and Gson decodes
		// them as its own default types.
		Type elementType = Object.class;
		if (typeOfT instanceof ParameterizedType) {
			elementType = ((ParameterizedType) typeOfT).getActualTypeArguments()[0];
		}
		ArrayList<Object> list = new ArrayList<Object>();
		if (json.isJsonArray()) {
			for (JsonElement element : json.getAsJsonArray()) {
				list.add(context.deserialize(element, elementType));
			}
		} else if (!json.isJsonNull()) {
			// Reached only for a value that is neither an array nor null. For example, 5 for a
			// Collection<Integer> gives [5], while a JSON null gives an empty list.
			list.add(context.deserialize(json, elementType));
		}
		// This is always a new ArrayList, whatever Collection type was declared.
		return list;
	}
}
