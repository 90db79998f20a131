/*
 * Stand-in for the Facebook SDK sample helpers, written for running the app on this host
 * (Robolectric); not Facebook's code. A request listener whose error callbacks only log.
 */
package com.facebook.android;

import android.util.Log;

import java.io.IOException;

public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {
	private static final String TAG = "Facebook(stand-in)";

	public void onIOException(IOException e) {
		Log.e(TAG, "request failed: " + e.getMessage());
	}

	public void onFacebookError(FacebookError e) {
		Log.e(TAG, "request error: " + e.getMessage());
	}
}
