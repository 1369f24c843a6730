/* Stand-in for the platform's JsonServices (not rebuilt): conversions between JSON-P arrays and string lists. */
package com.lanvebex.basicServicesClasses;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

public class JsonServices {
	/** The strings of the array held under key; empty when the key is absent. */
	public static List<String> getArrayToList(JsonObject object, String key) {
		JsonValue value = object.get(key);
		return value == null || value == JsonValue.NULL ? new ArrayList<>() : getArrayToList(value);
	}

	public static List<String> getArrayToList(JsonValue array) {
		List<String> list = new ArrayList<>();
		if (array != null) {
			for (JsonValue v : array.asJsonArray()) {
				list.add(text(v));
			}
		}
		return list;
	}

	public static JsonArrayBuilder getJsonArray(List<String> values) {
		JsonArrayBuilder builder = Json.createArrayBuilder();
		values.forEach(builder::add);
		return builder;
	}

	/** The value under key as text (an array as its JSON form), or null when absent. */
	public static String getValue(JsonObject object, String key) {
		JsonValue value = object.get(key);
		return value == null ? null : text(value);
	}

	private static String text(JsonValue v) {
		return v instanceof JsonString ? ((JsonString) v).getString() : v.toString();
	}
}
