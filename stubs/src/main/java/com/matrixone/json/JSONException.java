/* Stand-in for the platform's com.matrixone.json.JSONException (not rebuilt). */
package com.matrixone.json;

public class JSONException extends Exception {
	private static final long serialVersionUID = 1L;

	public JSONException(String message) {
		super(message);
	}
}
