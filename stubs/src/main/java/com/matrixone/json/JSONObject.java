/* Stand-in for the platform's com.matrixone.json.JSONObject (not rebuilt): handed on to org.json, which reads the
 * same lenient JSON (unquoted keys). */
package com.matrixone.json;

public class JSONObject {
	final org.json.JSONObject o;

	public JSONObject() {
		o = new org.json.JSONObject();
	}

	JSONObject(org.json.JSONObject o) {
		this.o = o;
	}

	public JSONObject(String json) throws JSONException {
		try {
			o = new org.json.JSONObject(json);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	static Object wrap(Object v) {
		if (v instanceof org.json.JSONObject) {
			return new JSONObject((org.json.JSONObject) v);
		} else if (v instanceof org.json.JSONArray) {
			return new JSONArray((org.json.JSONArray) v);
		}
		return org.json.JSONObject.NULL.equals(v) ? null : v;
	}

	static Object unwrap(Object v) {
		return v instanceof JSONObject ? ((JSONObject) v).o : v instanceof JSONArray ? ((JSONArray) v).a : v;
	}

	public boolean contains(String key) {
		return o.has(key);
	}

	public Object get(String key) throws JSONException {
		if (!o.has(key)) {
			throw new JSONException("JSONObject[\"" + key + "\"] not found.");
		}
		return wrap(o.get(key));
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
		o.put(key, unwrap(value));
		return this;
	}

	@Override
	public String toString() {
		return o.toString();
	}
}
