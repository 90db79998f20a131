/*
 * Stand-in for the Facebook SDK sample helpers, written for running the app on this host
 * (Robolectric); not Facebook's code. A dialog listener whose error and cancel callbacks only log.
 */
package com.facebook.android;

import android.util.Log;

public abstract class BaseDialogListener implements Facebook.DialogListener {
	private static final String TAG = "Facebook(stand-in)";

	public void onFacebookError(FacebookError e) {
		Log.e(TAG, "dialog error: " + e.getMessage());
	}

	public void onError(DialogError e) {
		Log.e(TAG, "dialog failed: " + e.getMessage());
	}

	public void onCancel() {
		Log.d(TAG, "dialog cancelled");
	}
}
