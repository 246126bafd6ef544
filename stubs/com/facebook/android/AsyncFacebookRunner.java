/*
 * Stand-in for the Facebook SDK's AsyncFacebookRunner. No Graph server is reachable here: a
 * request runs on a worker thread and answers through its listener, with a new post id when the
 * session is open and a FacebookError when it is not.
 */
package com.facebook.android;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.UUID;

public class AsyncFacebookRunner {

	private final Facebook facebook;

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void request(final String graphPath, final Bundle parameters, final String httpMethod,
			final RequestListener listener, final Object state) {
		new Thread() {
			@Override
			public void run() {
				if (graphPath == null || !graphPath.startsWith("/")) {
					listener.onMalformedURLException(new MalformedURLException(graphPath), state);
				} else if (!facebook.isSessionValid()) {
					listener.onFacebookError(new FacebookError("no open session"), state);
				} else {
					listener.onComplete("{\"id\":\"" + UUID.randomUUID() + "\"}", state);
				}
			}
		}.start();
	}
}
