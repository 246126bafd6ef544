/*
 * Receives each GPS fix that MyApp hands out, wrapped as an HxLocation.
 */
package com.pririria.mobilelocus;

import com.pririria.engine.HxLocation;

public interface HxLocationListener {

	void onLocationChanged(HxLocation location);
}
