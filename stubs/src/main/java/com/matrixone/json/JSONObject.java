/* Stand-in for the platform's com.matrixone.json.JSONObject (not rebuilt): parsing and writing are handed on to
 * JSON-P (Parsson). */
package com.matrixone.json;

import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonNumber;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

public class JSONObject {
	final Map<String, Object> map = new LinkedHashMap<>();

	public JSONObject() {
	}

	public JSONObject(String json) throws JSONException {
		try {
			((JsonObject) Json.createReader(new StringReader(json)).readObject()).forEach((k, v) -> map.put(k, fromJson(v)));
		} catch (RuntimeException e) {
			throw new JSONException("A JSONObject text must begin with '{': " + e.getMessage());
		}
	}

	static Object fromJson(JsonValue v) {
		switch (v.getValueType()) {
		case OBJECT:
			JSONObject o = new JSONObject();
			v.asJsonObject().forEach((k, x) -> o.map.put(k, fromJson(x)));
			return o;
		case ARRAY:
			JSONArray a = new JSONArray();
			v.asJsonArray().forEach(x -> a.list.add(fromJson(x)));
			return a;
		case STRING:
			return ((JsonString) v).getString();
		case NUMBER:
			JsonNumber n = (JsonNumber) v;
			return n.isIntegral() ? (Object) n.longValue() : (Object) n.doubleValue();
		case TRUE:
			return Boolean.TRUE;
		case FALSE:
			return Boolean.FALSE;
		default:
			return null;
		}
	}

	static JsonValue toJson(Object v) {
		if (v == null) {
			return JsonValue.NULL;
		} else if (v instanceof JSONObject) {
			JsonObjectBuilder b = Json.createObjectBuilder();
			((JSONObject) v).map.forEach((k, x) -> b.add(k, toJson(x)));
			return b.build();
		} else if (v instanceof JSONArray) {
			JsonArrayBuilder b = Json.createArrayBuilder();
			((JSONArray) v).list.forEach(x -> b.add(toJson(x)));
			return b.build();
		} else if (v instanceof Boolean) {
			return (Boolean) v ? JsonValue.TRUE : JsonValue.FALSE;
		} else if (v instanceof Long || v instanceof Integer || v instanceof Short) {
			return Json.createValue(((Number) v).longValue());
		} else if (v instanceof Number) {
			return Json.createValue(((Number) v).doubleValue());
		}
		return Json.createValue(v.toString());
	}

	public boolean contains(String key) {
		return map.containsKey(key);
	}

	public Object get(String key) throws JSONException {
		if (!map.containsKey(key)) {
			throw new JSONException("JSONObject[\"" + key + "\"] not found.");
		}
		return map.get(key);
	}

	public String getString(String key) throws JSONException {
		Object v = get(key);
		return v == null ? null : v.toString();
	}

	public JSONArray getJSONArray(String key) throws JSONException {
		Object v = get(key);
		if (!(v instanceof JSONArray)) {
			throw new JSONException("JSONObject[\"" + key + "\"] is not a JSONArray.");
		}
		return (JSONArray) v;
	}

	public JSONObject getJSONObject(String key) throws JSONException {
		Object v = get(key);
		if (!(v instanceof JSONObject)) {
			throw new JSONException("JSONObject[\"" + key + "\"] is not a JSONObject.");
		}
		return (JSONObject) v;
	}

	public JSONObject put(String key, Object value) {
		if (value == null) {
			map.remove(key);
		} else {
			map.put(key, value);
		}
		return this;
	}

	@Override
	public String toString() {
		return toJson(this).toString();
	}
}
