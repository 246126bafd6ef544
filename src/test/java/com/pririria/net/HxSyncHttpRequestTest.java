/*
 * Sends requests through HxSyncHttpRequest to the loopback server's share path. A POST with a user
 * name and password must get a reply with err 0 and a url. A GET of that url must return the
 * posted value, non-ASCII included. A GET of an unknown share gives null.
 */
package com.pririria.net;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** GET, and POST that answers an authentication challenge. */
@RunWith(RobolectricTestRunner.class)
public class HxSyncHttpRequestTest {

	@Test
	public void postAnswersTheChallengeWithTheCredentials() throws Exception {
		String share = "http://localhost:" + Loopback.server().getPort() + "/share";
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("data", "{\"ride\":\"é 1\"}"));
		String answer = HxSyncHttpRequest.httpPost(share, "rider", "secret", params);
		assertTrue(answer, answer.contains("\"err\":0"));
		// The regex pulls the value of the url field out of the reply text.
		String url = answer.replaceAll(".*\"url\":\"([^\"]+)\".*", "$1");
		assertTrue(HxSyncHttpRequest.httpGet(url).equals("{\"ride\":\"é 1\"}"));
	}

	@Test
	public void failedRequestGivesNull() throws Exception {
		assertNull(HxSyncHttpRequest.httpGet("http://localhost:" + Loopback.server().getPort() + "/share/none"));
	}
}
