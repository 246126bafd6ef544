/*
 * Stand-in for the Facebook SDK's Facebook class. Facebook's sign-in servers cannot be reached
 * here, so login completes on the device: authorize opens a session with a new token, valid for
 * 60 days, and answers the listener's onComplete with it.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.Session;

import java.util.UUID;

public class Facebook {

	private static final long TOKEN_LIFETIME_MS = 60L * 24 * 3600 * 1000;

	private final String appId;
	private Session session;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		if (appId == null || permissions == null) {
			listener.onError(new DialogError("no app id or permissions"));
			return;
		}
		session = new Session(UUID.randomUUID().toString(), System.currentTimeMillis() + TOKEN_LIFETIME_MS);
		Session.setActiveSession(session);
		Bundle values = new Bundle();
		values.putString("access_token", session.getAccessToken());
		values.putString("expires_in", String.valueOf(TOKEN_LIFETIME_MS / 1000));
		listener.onComplete(values);
	}

	/** The login above completes at once, so no result is awaited. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public boolean isSessionValid() {
		return session != null && session.isOpened();
	}

	public Session getSession() {
		return session;
	}

	public String getAccessToken() {
		return session == null ? null : session.getAccessToken();
	}

	public long getAccessExpires() {
		return session == null ? 0 : session.getExpirationTime();
	}
}
