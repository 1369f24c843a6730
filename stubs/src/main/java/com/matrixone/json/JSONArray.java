/* Stand-in for the platform's com.matrixone.json.JSONArray (not rebuilt). */
package com.matrixone.json;

import java.util.ArrayList;
import java.util.List;

public class JSONArray {
	final List<Object> list = new ArrayList<>();

	public int length() {
		return list.size();
	}

	public Object get(int index) throws JSONException {
		if (index < 0 || index >= list.size()) {
			throw new JSONException("JSONArray[" + index + "] not found.");
		}
		return list.get(index);
	}

	public JSONObject getJSONObject(int index) throws JSONException {
		Object v = get(index);
		if (!(v instanceof JSONObject)) {
			throw new JSONException("JSONArray[" + index + "] is not a JSONObject.");
		}
		return (JSONObject) v;
	}

	public JSONArray put(Object value) {
		list.add(value);
		return this;
	}

	@Override
	public String toString() {
		return JSONObject.toJson(this).toString();
	}
}
