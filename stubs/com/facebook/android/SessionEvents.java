/*
 * Stand-in for the Facebook SDK sample helpers, written for running the app on this host
 * (Robolectric); not Facebook's code. Passes login and logout events to registered listeners.
 */
package com.facebook.android;

import java.util.ArrayList;
import java.util.List;

public final class SessionEvents {
	private static final List<AuthListener> authListeners = new ArrayList<>();
	private static final List<LogoutListener> logoutListeners = new ArrayList<>();

	private SessionEvents() {
	}

	public interface AuthListener {
		void onAuthSucceed();

		void onAuthFail(String error);
	}

	public interface LogoutListener {
		void onLogoutBegin();

		void onLogoutFinish();
	}

	/** Adding a listener that is already registered does nothing. */
	public static synchronized void addAuthListener(AuthListener listener) {
		if (!authListeners.contains(listener)) {
			authListeners.add(listener);
		}
	}

	/** Adding a listener that is already registered does nothing. */
	public static synchronized void addLogoutListener(LogoutListener listener) {
		if (!logoutListeners.contains(listener)) {
			logoutListeners.add(listener);
		}
	}

	public static void onLoginSuccess() {
		for (AuthListener l : authCopy()) {
			l.onAuthSucceed();
		}
	}

	public static void onLoginError(String error) {
		for (AuthListener l : authCopy()) {
			l.onAuthFail(error);
		}
	}

	public static void onLogoutFinish() {
		for (LogoutListener l : logoutCopy()) {
			l.onLogoutFinish();
		}
	}

	private static synchronized List<AuthListener> authCopy() {
		return new ArrayList<>(authListeners);
	}

	private static synchronized List<LogoutListener> logoutCopy() {
		return new ArrayList<>(logoutListeners);
	}
}
