package com.pririria.engine;

import android.location.Location;

/**
 * A location fix as the app hands it to its listeners.
 */
public class HxLocation extends Location {

	public HxLocation(Location location) {
		super(location);
	}
}
