package com.pririria.net;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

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

	/**
	 * Runs the task with no answer from any server: the loopback one is stopped, and the proxy
	 * answers 503, so that Java does not go round it to the web.
	 */
	public static void offline(Callable<?> task) throws Exception {
		int loopback = server().getPort();
		server.stop();
		HttpServer down = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		down.createContext("/", ex -> {
			ex.sendResponseHeaders(503, -1);
			ex.close();
		});
		down.start();
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.nonProxyHosts", "none");
		System.setProperty("http.proxyPort", String.valueOf(down.getAddress().getPort()));
		try {
			task.call();
		} finally {
			System.clearProperty("http.nonProxyHosts");
			System.setProperty("http.proxyPort", port);
			down.stop(0);
			server = new ReplacementServer(loopback);
		}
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
