/*
 * Logs in to Facebook and shares a ride record. postAchievement shares at once when the session is
 * valid; otherwise it parks the record in mPending and starts a login. On success, the login
 * listener shares the parked record. ShareAchievement turns the record into JSON on a background
 * thread and posts it to the app host. Back on the UI thread, it sends the returned url to the
 * Graph API share action and shows a progress dialog until the result toast. The host activity
 * must pass onActivityResult to onActivityResultCallback so that authorization can finish.
 */
package com.pririria.third.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.pririria.app.bikechallenger.database.RecordContent;
import com.pririria.app.bikechallenger.lib.HostUri;
import com.pririria.lib.location.route.GpsPoint;
import com.pririria.net.HxSyncHttpRequest;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookConnector {
	private static final String TAG = "FB Connector";
	private Facebook mFb = null;
	private Activity mContent = null;
	private Handler mHandler = null;
	private RecordContent mPending = null;
	public static final int DEFAULT_AUTH_ACTIVITY_CODE = 32665;
	/**
	 * The "err" value in the host's reply that marks success.
	 */
	private static final int RESPONSE_OK = 0;

	public FacebookConnector(Activity content) {
		mContent = content;
		// The Handler binds to the constructing thread's looper, and the Graph callbacks post
		// their UI work through it, so construct this object on the main thread.
		mHandler = new Handler();
	}

	public Facebook login() {
		// Each call creates a new Facebook object, replacing any earlier one and its session. The
		// method returns before authorization completes.
		mFb = new Facebook(FacebookConstant.APP_ID);
		mFb.authorize(mContent, FacebookConstant.SCOPE, new LoginFacebookDialogListener());
		return mFb;
	}

	public void onActivityResultCallback(int requestCode, int resultCode, Intent data) {
		if (mFb != null) {
			// Results that arrive before any login are ignored.
			mFb.authorizeCallback(requestCode, resultCode, data);
		}
	}

	/**
	 * Without a valid session the record waits for the login, whose success shares it.
	 */
	public void postAchievement(RecordContent content) {
		// A null record with an invalid session is parked and starts a login that shares nothing;
		// with a valid session, a null record does nothing.
		if (mFb == null || !mFb.isSessionValid()) {
			mPending = content;
			login();
		} else if (content != null) {
			new ShareAchievement().execute(content);
		}
	}

	public Facebook getFacebook() {
		return mFb;
	}

	private class ShareAchievement extends AsyncTask<RecordContent, Integer, String> {
		private ProgressDialog mProgress = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgress = ProgressDialog.show(mContent, "", "Uploading...", false);

		}

		@Override
		protected String doInBackground(RecordContent... params) {
			// With no parameter, or when a put fails, whatever has been filled in is still posted.
			JSONObject jsnData = new JSONObject();
			if (params.length > 0) {
				RecordContent content = params[0];
				try {
					jsnData.put("app_id", FacebookConstant.APP_ID);
					jsnData.put("title", "Achievement");
					jsnData.put("description", "Test Message");
					JSONObject jsnRecorder = new JSONObject();
					// Dividing by 1000 turns 1234567 into 1234.
					jsnRecorder.put("date", content.getTsStart() / 1000L);
					jsnRecorder.put("mileage", content.mileage);
					jsnRecorder.put("time", content.getTotalRideTime());
					jsnRecorder.put("average_speed", content.getAverageSpeed());
					jsnRecorder.put("max_speed", content.max_speed);
					ArrayList<GpsPoint> track = content.getPath();
					// Sites and track are added only for a non-empty path; a single-point path
					// gives equal start and end sites.
					if (track != null && !track.isEmpty()) {
						GpsPoint head = track.get(0);
						GpsPoint tail = track.get(track.size() - 1);
						jsnRecorder.put("start_site", new JSONObject().put("lat", head.getLatitude()).put("lon", head.getLongitude()));
						jsnRecorder.put("end_site", new JSONObject().put("lat", tail.getLatitude()).put("lon", tail.getLongitude()));
						JSONArray jsnTrack = new JSONArray();
						for (GpsPoint p : track) {
							jsnTrack.put(new JSONObject().put("lat", p.getLatitude()).put("lon", p.getLongitude()));
						}
						jsnRecorder.put("track", jsnTrack);
					}
					jsnData.put("hyxenrecorder", jsnRecorder);
				} catch (JSONException exception) {
					exception.printStackTrace();
				}
			}
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("data", jsnData.toString()));
			// The reply string, possibly null, goes to onPostExecute.
			return HxSyncHttpRequest.httpPost(HostUri.HOST, "YOUR_API_USER", "YOUR_API_KEY", nameValuePairs);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String url = null;
			try {
				// No answer (null) parses as nothing and ends in the error toast.
				JSONObject res = new JSONObject(result == null ? "" : result);
				// A missing "err" or "url" throws JSONException, which leaves url null.
				if (res.getInt("err") == RESPONSE_OK) {
					url = res.getString("url");
					Log.d("test", url);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// mFb is set here, because a task starts only after login() has created it.
			Session session = mFb.getSession();
			if (url == null || session == null) {
				mProgress.dismiss();
				Toast.makeText(mContent, "Error!!", Toast.LENGTH_SHORT).show();
				return;
			}
			String graphApiUrl = "/me/hyxenrecorder:share";
			Bundle bundle = new Bundle();
			bundle.putString("record", url);
			AsyncFacebookRunner asyncFbRunner = new AsyncFacebookRunner(mFb);
			// The runner calls back on its own thread, so each outcome posts its dialog and toast
			// work through mHandler.
			asyncFbRunner.request(graphApiUrl, bundle, "POST", new AsyncFacebookRunner.RequestListener() {
				@Override
				public void onComplete(String response, Object state) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mProgress.dismiss();
							Toast.makeText(mContent, "已經成功分享至您的Facebook囉", Toast.LENGTH_SHORT).show();
						}
					});
				}

				@Override
				public void onFacebookError(FacebookError e, Object state) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mProgress.dismiss();
							Toast.makeText(mContent, "Facebook Error", Toast.LENGTH_SHORT).show();
						}
					});
				}

				@Override
				public void onFileNotFoundException(FileNotFoundException e, Object state) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mProgress.dismiss();
							Toast.makeText(mContent, "Facebook Error", Toast.LENGTH_SHORT).show();
						}
					});
				}

				@Override
				public void onIOException(IOException e, Object state) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mProgress.dismiss();
							Toast.makeText(mContent, "Facebook Error", Toast.LENGTH_SHORT).show();
						}
					});

				}

				@Override
				public void onMalformedURLException(MalformedURLException e, Object state) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mProgress.dismiss();
							Toast.makeText(mContent, "Facebook Error", Toast.LENGTH_SHORT).show();
						}
					});

				}
			}, null);
		}
	}

	private final class LoginFacebookDialogListener implements Facebook.DialogListener {
		@Override
		public void onComplete(Bundle values) {
			Log.d(TAG, "LoginDialogListener:onComplete");
			// Hands mFb and the activity to SessionStore before sharing.
			SessionStore.save(mFb, mContent);
			// Shares the record that waited for this login, if any.
			if (mPending != null)
				new ShareAchievement().execute(mPending);
			// Cleared so that a later login does not share the same record again.
			mPending = null;
		}

		@Override
		public void onFacebookError(FacebookError error) {
			// The failure paths below only log, so mPending stays set and the next successful
			// login shares it.
			Log.d(TAG, "LoginDialogListener:FacebookError:" + error.getMessage());
		}

		@Override
		public void onError(DialogError error) {
			Log.d(TAG, "LoginDialogListener:DialogError:" + error.toString());
		}

		@Override
		public void onCancel() {
			Log.d(TAG, "LoginDialogListener:onCancel:");
		}
	}
}
