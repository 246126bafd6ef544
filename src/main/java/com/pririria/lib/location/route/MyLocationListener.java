/*
 * RouteRecorder calls all three methods, in this order, on every position update.
 */
package com.pririria.lib.location.route;

import java.util.ArrayList;

public interface MyLocationListener {

	void onLocationChanged(GpsPoint point); 
	void onLocationChanged (double latitude, double longitude);
	
	void onRouteUpdate(ArrayList<GpsPoint> mRouteGeo);
}
