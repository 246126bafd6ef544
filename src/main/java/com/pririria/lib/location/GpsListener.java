package com.pririria.lib.location;

import android.location.Location;

/**
 * Callbacks for GPS state changes, with a time, and for new locations.
 */
public interface GpsListener {
	/**
	 * On GPS state changed.
	 * @param state
	 * @param time
	 */
	public abstract void onGpsStateChanged(int state, int time);

	/**
	 * On GPS location changed.
	 * @param location
	 */
	public abstract void onGpsChanged(Location location);
}
