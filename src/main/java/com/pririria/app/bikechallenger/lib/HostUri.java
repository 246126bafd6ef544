package com.pririria.app.bikechallenger.lib;

/**
 * The share host that rides are uploaded to; the system property bikechallenger.share.host
 * points it elsewhere.
 */
public class HostUri {

	public static final String HOST = System.getProperty("bikechallenger.share.host", "http://localhost:8080/share");
}
