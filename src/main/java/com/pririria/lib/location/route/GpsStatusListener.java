/*
 * RouteRecorder calls this with true while GPS reports activity, and false when it stops.
 */
package com.pririria.lib.location.route;

public interface GpsStatusListener {

	void onGpsStatusChanged (boolean status);
}
