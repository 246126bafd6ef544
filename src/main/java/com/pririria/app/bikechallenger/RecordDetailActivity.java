/*
 * Fills the ride detail screen from the RecordContent in the "record_content" extra. When the
 * "stop_event" extra is set, the record is first inserted through RecordManager. Distances and
 * speeds are shown in kilometres or miles, following the unit preference.
 */
package com.pririria.app.bikechallenger;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.pririria.app.bikechallenger.database.PreferencesManager;
import com.pririria.app.bikechallenger.database.RecordContent;
import com.pririria.app.bikechallenger.database.RecordManager;
import com.pririria.lib.format.Formater;

/**
 * Shows a finished ride; a ride that just stopped is saved here.
 */
public class RecordDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_detail);

		RecordContent record = getIntent().getParcelableExtra("record_content");
		// savedInstanceState is null only on the first creation, so a rotation or other
		// re-creation does not insert the same ride twice.
		if (getIntent().getBooleanExtra("stop_event", false) && savedInstanceState == null)
			new RecordManager(this).insertRecord(record);

		boolean isKm = PreferencesManager.getUnitSelection(this) == PreferencesManager.UNIT_KILLOMETER;
		String mode = record.getMode();
		// Any mode other than normal, custom and ubike, such as the distance challenges, keeps the
		// challenge name.
		int modeName = R.string.mode_challenge;
		if ("normal".equals(mode))
			modeName = R.string.mode_general;
		else if ("custom".equals(mode))
			modeName = R.string.mode_custom;
		else if ("ubike".equals(mode))
			modeName = R.string.mode_ubike;
		((TextView) findViewById(R.id.text_mode)).setText(modeName);
		((TextView) findViewById(R.id.text_date)).setText(record.getDate());
		((TextView) findViewById(R.id.text_start_time)).setText(record.getTime());
		// Converts at 0.621 miles per kilometre. mileage is in metres, so 5000 shows as 5.0 km or
		// 3.1 mi.
		double factor = isKm ? 1 : 0.621;
		((TextView) findViewById(R.id.text_distance)).setText(String.format("%.1f ", record.mileage / 1000 * factor)
				+ getString(isKm ? R.string.unit_km_abbr : R.string.unit_mile_abbr));
		((TextView) findViewById(R.id.text_ride_time)).setText(Formater.getTime(record.getTotalRideTime()));
		String speedUnit = getString(isKm ? R.string.unit_kph : R.string.unit_mph);
		((TextView) findViewById(R.id.text_average_speed)).setText(String.format("%.1f ", record.getAverageSpeed() * factor) + speedUnit);
		((TextView) findViewById(R.id.text_max_speed)).setText(String.format("%.1f ", record.max_speed * factor) + speedUnit);
		// A normal ride gets no seal; every other mode shows success or failure according to
		// isSuccess.
		if (!"normal".equals(mode))
			findViewById(R.id.image_seal).setBackgroundResource(record.isSuccess() ? R.drawable.seal_success : R.drawable.seal_failure);
	}
}
