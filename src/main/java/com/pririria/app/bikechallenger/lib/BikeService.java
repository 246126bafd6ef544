/*
 * Records one ride for the clients bound to it. start creates a new RecordContent and starts a
 * RouteRecorder that reports back to this service. It also posts a once-a-second update to the
 * listener on the main handler and shows an ongoing notification. stop halts all three and stamps
 * the record's stop. Route updates extend the record's path and mileage, and each fix sets its
 * current speed.
 */
package com.pririria.app.bikechallenger.lib;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.pririria.app.bikechallenger.database.GoalContent;
import com.pririria.app.bikechallenger.database.RecordContent;
import com.pririria.lib.location.route.GpsPoint;
import com.pririria.lib.location.route.MyLocationListener;
import com.pririria.lib.location.route.RouteRecorder;

import java.util.ArrayList;

/**
 * Records a ride: the GPS route becomes the record's path and distance, and the listener gets the
 * record about once a second while the ride runs.
 */
public class BikeService extends Service implements MyLocationListener {

	private static final int NOTIFICATION_ID = 1;
	private static final long UPDATE_INTERVAL = 1000;

	private final IBinder mBinder = new ServiceBinder();
	private final Handler mHandler = new Handler();
	private RecordContent mRecord = null;
	private RouteRecorder mRoute = null;
	private BikeListener mListener = null;
	/**
	 * isStart makes stop stamp the record's stop only for a running ride, and onDestroy calls stop
	 * only while a ride runs.
	 */
	private boolean isStart = false;

	public class ServiceBinder extends Binder {
		public BikeService getService() {
			return BikeService.this;
		}
	}

	private final Runnable mUpdate = new Runnable() {
		@Override
		public void run() {
			if (mListener != null)
				mListener.onInfoUpdate(mRecord);
			// The runnable reposts itself, so updates go on until stop removes it; with a null
			// listener it keeps ticking without reporting.
			mHandler.postDelayed(this, UPDATE_INTERVAL);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public void start(String title, BikeListener listener, Class<?> activityClass, String text, int icon, GoalContent goal) {
		mListener = listener;
		// Each start replaces the record, so getRecord afterwards no longer returns the earlier
		// ride.
		mRecord = new RecordContent();
		mRecord.setGoal(goal);
		mRecord.setStart();
		mRoute = new RouteRecorder(this);
		mRoute.setLocationListener(this);
		mRoute.start();
		isStart = true;
		mHandler.post(mUpdate);

		// Tapping the notification opens activityClass. It stays ongoing until stop cancels it by
		// the same id.
		PendingIntent pending = PendingIntent.getActivity(this, 0, new Intent(this, activityClass), 0);
		Notification notification = new Notification.Builder(this).setSmallIcon(icon)
				.setContentTitle(title).setContentText(text).setContentIntent(pending).setOngoing(true).build();
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
	}

	public boolean hasStart() {
		return isStart;
	}

	/** The running ride, or the last one once it has stopped. */
	public RecordContent getRecord() {
		return mRecord;
	}

	public RecordContent stop() {
		if (mRoute != null)
			mRoute.stop();
		mHandler.removeCallbacks(mUpdate);
		if (isStart)
			mRecord.setStop();
		isStart = false;
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
		return mRecord;
	}

	@Override
	public void onLocationChanged(GpsPoint point) {
		mRecord.setSpeed(point.speed);
	}

	@Override
	public void onLocationChanged(double latitude, double longitude) {
	}

	/** Each point that joined the route since the last update adds its distance in metres. */
	@Override
	public void onRouteUpdate(ArrayList<GpsPoint> route) {
		ArrayList<GpsPoint> path = mRecord.getPath();
		if (route == null)
			return;
		float[] distance = new float[1];
		// The route arrives as the recorder's whole list, and the path already holds its first
		// path.size() points, so only the new tail is handled. With 3 points in the path and 5 in
		// the route, points 3 and 4 are added, each with its distance from the point before it.
		// Point 0 adds no distance.
		for (int i = path.size(); i < route.size(); i++) {
			GpsPoint point = route.get(i);
			if (i > 0) {
				GpsPoint last = route.get(i - 1);
				Location.distanceBetween(last.getLatitude(), last.getLongitude(), point.getLatitude(), point.getLongitude(), distance);
				mRecord.mileage += distance[0];
			}
			mRecord.addPoint(point);
		}
	}

	@Override
	public void onDestroy() {
		if (isStart)
			stop();
		super.onDestroy();
	}
}
