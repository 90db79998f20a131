/*
 * Stand-in for the Facebook SDK, written for running the app on this host (Robolectric);
 * not Facebook's code. An error reported by the (stand-in) Facebook service.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {
	public FacebookError(String message) {
		super(message);
	}
}
