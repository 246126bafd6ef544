package com.pririria.app.bikechallenger.lib;

/**
 * Ride modes as the recorder numbers them, and their names in RecordManager.
 */
public class HxConstants {

	public static String toString(int mode) {
		switch (mode) {
		case 1:
			return "custom";
		case 2:
			return "mode_3";
		case 3:
			return "mode_5";
		case 4:
			return "mode_10";
		case 5:
			return "mode_15";
		case 6:
			return "ubike";
		default:
			return "normal";
		}
	}
}
