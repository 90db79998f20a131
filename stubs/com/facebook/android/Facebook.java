/*
 * Stand-in for the Facebook SDK and Facebook's sign-in service, written for running the app on
 * this host (Robolectric); not Facebook's code. authorize grants a local session at once, with a
 * made-up token valid for one hour; no network is used.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

public class Facebook {
	/** Lifetime of a session granted by authorize, in seconds. */
	static final long SESSION_SECONDS = 3600;

	private final String appId;
	private String accessToken;
	/** Expiry in milliseconds since the epoch; 0 means the token never expires. */
	private long accessExpires;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public synchronized boolean isSessionValid() {
		return accessToken != null
				&& (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	/** Grants a session straight away and reports it to the listener on the calling thread. */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		String token = UUID.randomUUID().toString();
		synchronized (this) {
			accessToken = token;
			accessExpires = System.currentTimeMillis() + SESSION_SECONDS * 1000;
		}
		Bundle values = new Bundle();
		values.putString("access_token", token);
		values.putString("expires_in", String.valueOf(SESSION_SECONDS));
		listener.onComplete(values);
	}

	/** Shows nothing: the dialog completes at once with an empty Bundle (no post was made). */
	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		listener.onComplete(new Bundle());
	}

	public synchronized String getAccessToken() {
		return accessToken;
	}

	public synchronized void setAccessToken(String token) {
		accessToken = token;
	}

	public synchronized long getAccessExpires() {
		return accessExpires;
	}

	public synchronized void setAccessExpires(long time) {
		accessExpires = time;
	}
}
