package com.pririria.net;

import java.io.IOException;

import replacement.ReplacementServer;

/**
 * Starts the replacement server once on a free loopback port and points the app's settings at it.
 */
public final class Loopback {

	private static ReplacementServer server;

	public static synchronized ReplacementServer server() throws IOException {
		if (server == null) {
			server = new ReplacementServer(0);
			String port = String.valueOf(server.getPort());
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", port);
			System.setProperty("bikechallenger.share.host", "http://localhost:" + port + "/share");
			System.setProperty("pririria.analytics.url", "http://localhost:" + port + "/analytics");
		}
		return server;
	}

	/** Waits up to five seconds for the analytics endpoint to have received text. */
	public static boolean awaitEvent(String text) throws Exception {
		for (int i = 0; i < 100; i++) {
			if (server().getEvents().toString().contains(text))
				return true;
			Thread.sleep(50);
		}
		return false;
	}
}
