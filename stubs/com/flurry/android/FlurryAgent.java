/*
 * Stand-in for the Flurry analytics SDK (an outside service that can't be had here).
 * It only logs the sessions and events that the app reports.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent(stand-in)";

	public static void onStartSession(Context context, String apiKey) {
		Log.d(TAG, "start session " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "end session " + context.getClass().getSimpleName());
	}

	public static void onEvent(String eventId, Map<String, String> parameters) {
		Log.d(TAG, "event " + eventId + " " + parameters);
	}
}
