/*
 * Stand-in for the Facebook SDK, written for running the app on this host (Robolectric);
 * not Facebook's code. An error raised while showing a Facebook dialog.
 */
package com.facebook.android;

public class DialogError extends Exception {
	public DialogError(String message) {
		super(message);
	}
}
