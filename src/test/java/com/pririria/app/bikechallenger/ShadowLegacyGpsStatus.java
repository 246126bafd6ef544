package com.pririria.app.bikechallenger;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Android keeps the GpsStatus listener for apps that target SDK 30 or lower, as this one does, and
 * feeds it from the GNSS status; Robolectric refuses it above SDK 30. This shadow feeds each
 * listener from the GNSS status that the tests simulate, as Android does.
 */
@Implements(LocationManager.class)
public class ShadowLegacyGpsStatus extends ShadowLocationManager {

	private final Map<GpsStatus.Listener, GnssStatus.Callback> listeners = new HashMap<GpsStatus.Listener, GnssStatus.Callback>();
	private GnssStatus status = null;
	private int timeToFirstFix = 0;

	@Implementation
	protected boolean addGpsStatusListener(final GpsStatus.Listener listener) {
		GnssStatus.Callback callback = new GnssStatus.Callback() {
			@Override
			public void onStarted() {
				listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED);
			}

			@Override
			public void onStopped() {
				listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED);
			}

			@Override
			public void onFirstFix(int ttffMillis) {
				timeToFirstFix = ttffMillis;
				listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX);
			}

			@Override
			public void onSatelliteStatusChanged(GnssStatus gnssStatus) {
				status = gnssStatus;
				listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
			}
		};
		listeners.put(listener, callback);
		return registerGnssStatusCallback(callback, new Handler(Looper.getMainLooper()));
	}

	@Implementation
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		GnssStatus.Callback callback = listeners.remove(listener);
		if (callback != null)
			unregisterGnssStatusCallback(callback);
	}

	@Implementation
	protected GpsStatus getGpsStatus(GpsStatus ignored) {
		return status == null ? GpsStatus.create(new GnssStatus.Builder().build(), 0) : GpsStatus.create(status, timeToFirstFix);
	}
}
