/*
 * Sends blocking GET and POST requests over HttpURLConnection and returns the response body as a
 * UTF-8 string. Both read through readBody, which reads the whole stream and disconnects. Any
 * IOException is printed and becomes null; this includes an error status, which makes
 * getInputStream throw.
 */
package com.pririria.net;

import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Blocking HTTP requests; each returns the response body, or null when the request fails.
 */
public class HxSyncHttpRequest {

	public static String httpGet(String url) {
		try {
			return readBody((HttpURLConnection) new URL(url).openConnection());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Posts the pairs form-encoded in UTF-8; a server's authentication challenge is answered with
	 * user and password.
	 */
	public static String httpPost(String url, String user, String password, List<BasicNameValuePair> params) {
		try {
			StringBuilder form = new StringBuilder();
			for (BasicNameValuePair pair : params) {
				// Pairs are joined with & and each name and value is percent-encoded, so a=1 and
				// b="x y" become a=1&b=x+y.
				if (form.length() > 0)
					form.append('&');
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
			// Without a user, no authenticator is installed here; one set through
			// Authenticator.setDefault applies to the whole process.
			if (user != null)
				Authenticator.setDefault(new PasswordAuthenticator(new HxRequest(url, params), user, password));
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The form goes out as UTF-8 bytes, matching the charset declared in the header.
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			return readBody(conn);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String readBody(HttpURLConnection conn) throws IOException {
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int count;
			while ((count = in.read(buf)) != -1)
				body.write(buf, 0, count);
			in.close();
			return body.toString("UTF-8");
		} finally {
			// disconnect runs in finally, so the connection is released whether reading succeeds
			// or throws.
			conn.disconnect();
		}
	}
}
