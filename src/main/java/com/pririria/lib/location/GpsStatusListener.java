package com.pririria.lib.location;

/**
 * Callback pairing signal availability with the number of locked satellites.
 */
public interface GpsStatusListener 
{
	/**
	 * 
	 * @param isAvailable
	 * 			true - Service Available
	 * @param numberOfSatellites
	 * 			Number of satellites locked
	 */
	public abstract void onSignalStatusChanged(boolean isAvailable, int numberOfSatellites);
}
