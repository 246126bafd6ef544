package com.pririria.lib.location.route;

public class Convert {

	/** Degrees to micro-degrees, rounded to the nearest: 25.033 gives 25033000. */
	public static int asMicroDegrees(double degrees) {
		return (int) Math.round(degrees * 1E6);
	}
}
