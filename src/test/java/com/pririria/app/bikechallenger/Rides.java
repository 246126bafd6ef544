package com.pririria.app.bikechallenger;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;

import com.pririria.app.bikechallenger.database.GoalContent;
import com.pririria.app.bikechallenger.database.PreferencesManager;
import com.pririria.app.bikechallenger.database.RecordContent;
import com.pririria.app.bikechallenger.database.RecordManager;
import com.pririria.app.bikechallenger.lib.BikeService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** Test help: a user past the first start, and finished rides as the recorder saves them. */
final class Rides {

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static void pastFirstStart() {
		PreferencesManager.saveIsAgree(app(), true);
		PreferencesManager.saveIsIllustrate(app(), true);
		PreferencesManager.saveMainTeach(app(), true);
	}

	/** The recorder binds the real BikeService, as Android would hand it over. */
	static void bikeService() {
		BikeService service = Robolectric.buildService(BikeService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(app(), BikeService.class), service.onBind(null));
	}

	/** A ride of the mode over metres in seconds, with the mode's goal or the one given. */
	static RecordContent save(String mode, double metres, long seconds, double goalMetres, long goalSeconds) {
		RecordContent ride = new RecordContent();
		ride.setGoal(new GoalContent(app(), mode, goalMetres, goalSeconds));
		ride.setStart();
		ride.mileage = metres;
		ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
		ride.setStop();
		// The recorder checks the goal on every refresh, which notes when it was reached.
		ride.isDone();
		ride.id = new RecordManager(app()).insertRecord(ride);
		return ride;
	}

	static RecordContent save(String mode, double metres, long seconds) {
		return save(mode, metres, seconds, -1, -1);
	}
}
