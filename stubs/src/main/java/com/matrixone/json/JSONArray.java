/* Stand-in for the platform's com.matrixone.json.JSONArray (not rebuilt): handed on to org.json. */
package com.matrixone.json;

public class JSONArray {
	final org.json.JSONArray a;

	public JSONArray() {
		a = new org.json.JSONArray();
	}

	JSONArray(org.json.JSONArray a) {
		this.a = a;
	}

	public int length() {
		return a.length();
	}

	public Object get(int index) throws JSONException {
		if (index < 0 || index >= a.length()) {
			throw new JSONException("JSONArray[" + index + "] not found.");
		}
		return JSONObject.wrap(a.get(index));
	}

	public JSONObject getJSONObject(int index) throws JSONException {
		Object v = get(index);
		if (!(v instanceof JSONObject)) {
			throw new JSONException("JSONArray[" + index + "] is not a JSONObject.");
		}
		return (JSONObject) v;
	}

	public JSONArray put(Object value) {
		a.put(JSONObject.unwrap(value));
		return this;
	}

	@Override
	public String toString() {
		return a.toString();
	}
}
