/*
 * Gson adapter for Boolean that writes numeric 1 or 0 and reads JSON booleans, numbers or strings.
 */
package vn.os.karaoke.remote.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes booleans as 1 / 0. Reads 1 / 0, "1" / "0", "true" / "false" and true / false.
 */
public class BooleanSerializer implements JsonSerializer<Boolean>, JsonDeserializer<Boolean> {

	public BooleanSerializer() {
	}

	@Override
	public JsonElement serialize(Boolean value, Type typeOfSrc, JsonSerializationContext context) {
		return new JsonPrimitive(value ? 1 : 0);
	}

	@Override
	public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		// An object or array here makes getAsJsonPrimitive throw.
		JsonPrimitive primitive = json.getAsJsonPrimitive();
		if (primitive.isBoolean()) {
			return primitive.getAsBoolean();
		}
		if (primitive.isNumber()) {
			// Any nonzero number is true, for example 2 or -1, but 0.5 truncates to 0 and gives
			// false.
			return primitive.getAsInt() != 0;
		}
		String s = primitive.getAsString().trim();
		// Any other string, such as "yes" or "2", is false, and the trim makes " 1 " true.
		return s.equals("1") || s.equalsIgnoreCase("true");
	}
}
