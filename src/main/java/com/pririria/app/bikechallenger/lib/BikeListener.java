package com.pririria.app.bikechallenger.lib;

import com.pririria.app.bikechallenger.database.RecordContent;

/**
 * Receives the running ride from BikeService.
 */
public interface BikeListener {

	void onInfoUpdate(RecordContent info);

	void onCalorieConsumption(double calorie);
}
