/*
 * Stand-in for the Facebook SDK's Session: a sign-in service whose servers cannot be reached
 * here. A session holds the access token that a login on the device gave; the last one opened
 * is kept until its token is cleared.
 */
package com.facebook;

import android.app.Activity;

public class Session {

	private static Session activeSession;
	private static Session cachedSession;

	private String accessToken;
	private long expires;

	public interface StatusCallback {
		void call(Session session);
	}

	public Session(String accessToken, long expires) {
		this.accessToken = accessToken;
		this.expires = expires;
		cachedSession = this;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/** Reopens the cached session without any login UI; null when there is none. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = cachedSession;
		if (session != null && session.isOpened()) {
			setActiveSession(session);
			if (callback != null) {
				callback.call(session);
			}
			return session;
		}
		return null;
	}

	public boolean isOpened() {
		return accessToken != null && System.currentTimeMillis() < expires;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getExpirationTime() {
		return expires;
	}

	public void closeAndClearTokenInformation() {
		accessToken = null;
		expires = 0;
		if (cachedSession == this) {
			cachedSession = null;
		}
	}
}
