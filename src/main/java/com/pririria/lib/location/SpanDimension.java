/*
 * Holds integer latitude and longitude bounds filled in by MapUtility.GetDimension.
 */
package com.pririria.lib.location;

public class SpanDimension {

	public int MaxLatitude = Integer.MAX_VALUE;
	public int MinLatitude = Integer.MIN_VALUE;
	
	public int MaxLongitude = Integer.MAX_VALUE;
	public int MinLongitude = Integer.MIN_VALUE;
}
