/*
 * Stand-in for the Facebook SDK, written for running the app on this host (Robolectric);
 * not Facebook's code. Parses a service reply and turns error replies into FacebookError.
 */
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {
	private Util() {
	}

	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		JSONObject json = new JSONObject(response);
		JSONObject error = json.optJSONObject("error");
		if (error != null) {
			throw new FacebookError(error.optString("message", "error"));
		}
		if (json.has("error_msg")) {
			throw new FacebookError(json.getString("error_msg"));
		}
		return json;
	}
}
