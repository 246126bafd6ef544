/*
 * A GeoPoint that keeps latitude and longitude as integer micro-degrees. RouteRecorder fills in
 * its public altitude, speed, accuracy, bearing and time fields.
 */
package com.pririria.lib.location.route;

import com.google.android.maps.GeoPoint;

import java.io.Serializable;

public class GpsPoint extends GeoPoint implements Serializable {

	private static final long serialVersionUID = 1025590076298637623L;

	public double altitude = 0;
	public double speed = 0;
	public float accuracy = 0;
	public float bearing = 0;
	public long time = 0;

	public GpsPoint(double latitude, double longitude) {
		// The cast truncates toward zero, so 25.0339639 becomes 25033963 and getLatitude returns
		// 25.033963.
		super((int) (latitude * 1e6), (int) (longitude * 1e6));
	}

	public GpsPoint(int latitude, int longitude) {
		super(latitude, longitude);
	}
	
	public double getLatitude() {
		return super.getLatitudeE6 () / 1E6;
	}
	
	public double getLongitude() {
		return super.getLongitudeE6 () / 1E6;
	}
	
	public long getAltitudeE6() {
		return (long)(this.altitude * 1E6);
	}
	
}
