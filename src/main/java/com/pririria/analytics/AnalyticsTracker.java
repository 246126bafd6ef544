package com.pririria.analytics;

import android.content.Context;

import com.pririria.net.HxSyncHttpRequest;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Queues named events and posts them to the analytics address, which the system property
 * pririria.analytics.url points elsewhere.
 */
public class AnalyticsTracker {

	static final String URL = System.getProperty("pririria.analytics.url", "http://localhost:8080/analytics");
	private static AnalyticsTracker sInstance = null;
	private final List<JSONObject> mEvents = new ArrayList<JSONObject>();

	public static synchronized AnalyticsTracker getInstance() {
		if (sInstance == null)
			sInstance = new AnalyticsTracker();
		return sInstance;
	}

	public synchronized void trackEvent(Context context, String name, String value) {
		try {
			mEvents.add(new JSONObject().put("package", context.getPackageName()).put("name", name)
					.put("value", value).put("time", System.currentTimeMillis()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the queued events on a worker thread; they are dropped once the server took them and
	 * kept for the next upload when it did not.
	 */
	public void upload(Context context) {
		final List<JSONObject> events;
		synchronized (this) {
			if (mEvents.isEmpty())
				return;
			events = new ArrayList<JSONObject>(mEvents);
			mEvents.removeAll(events);
		}
		new Thread() {
			@Override
			public void run() {
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("events", new JSONArray(events).toString()));
				if (HxSyncHttpRequest.httpPost(URL, null, null, params) == null) {
					synchronized (AnalyticsTracker.this) {
						mEvents.addAll(0, events);
					}
				}
			}
		}.start();
	}
}
