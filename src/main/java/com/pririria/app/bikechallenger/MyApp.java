/*
 * Holds the app's one GPS subscription and spreads its fixes. startLocationManager asks for
 * updates about once a second with no minimum distance, and stopLocationManager removes them. Each
 * fix is wrapped in a new HxLocation for every registered listener.
 */
package com.pririria.app.bikechallenger;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.pririria.engine.HxLocation;
import com.pririria.mobilelocus.HxLocationListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for GPS updates on behalf of the screens and hands each fix to the listeners.
 */
public class MyApp extends Application implements LocationListener {

	private final List<HxLocationListener> mListeners = new ArrayList<HxLocationListener>();
	private LocationManager mLm = null;

	public void startLocationManager() {
		// The null check makes a repeated start do nothing, so this object is never registered
		// twice.
		if (mLm == null) {
			mLm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			mLm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
		}
	}

	public void stopLocationManager() {
		if (mLm != null) {
			mLm.removeUpdates(this);
			// Clearing the field lets a later start subscribe again.
			mLm = null;
		}
	}

	public void addListener(HxLocationListener listener) {
		// A listener is held at most once, so one removal undoes any number of adds.
		if (!mListeners.contains(listener))
			mListeners.add(listener);
	}

	public void removeListener(HxLocationListener listener) {
		mListeners.remove(listener);
	}

	@Override
	public void onLocationChanged(Location location) {
		// The loop runs over a copy, so a listener may add or remove listeners from its own
		// callback without breaking the iteration.
		for (HxLocationListener listener : new ArrayList<HxLocationListener>(mListeners)) {
			listener.onLocationChanged(new HxLocation(location));
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
