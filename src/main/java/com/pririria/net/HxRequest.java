package com.pririria.net;

import org.apache.http.message.BasicNameValuePair;

import java.util.List;

/**
 * One request: its url and the parameters it posts.
 */
class HxRequest {
	final String url;
	final List<BasicNameValuePair> params;

	HxRequest(String url, List<BasicNameValuePair> params) {
		this.url = url;
		this.params = params;
	}
}
