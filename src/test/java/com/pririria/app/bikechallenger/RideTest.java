/*
 * Drives the ride recorder under Robolectric by sending it simulated GPS fixes and running the
 * main looper for the seconds between them. It then checks the countdown readouts, the success or
 * failure seal, the saved record, the spoken notices, the map and the GPS icon. Each test builds a
 * MainRecorderActivity with a mode extra through recorder(), turns recording on with switchOn(),
 * and moves north with ride(). The fixes counter carries the latitude across ride() calls within
 * one test, so a second call continues the same line of travel.
 */
package com.pririria.app.bikechallenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.pririria.app.bikechallenger.database.PreferencesManager;
import com.pririria.app.bikechallenger.database.RecordContent;
import com.pririria.app.bikechallenger.database.RecordManager;
import com.pririria.lib.view.RouteItemizedOverlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.List;

/** A ride recorded from GPS fixes, spoken, saved, mapped. */
@RunWith(RobolectricTestRunner.class)
public class RideTest {

	/** About 100 m of latitude. */
	private static final double STEP = 0.0009;
	private Application app;
	/**
	 * Both the fixes and the GNSS status reach the app through this manager's shadow.
	 */
	private LocationManager lm;
	/**
	 * Fixes sent so far in this test; each lies STEP further north than the one before, so N fixes
	 * span N − 1 steps of about 100 m.
	 */
	private int fixes = 0;

	@Before
	public void phone() {
		app = RuntimeEnvironment.getApplication();
		// Stores the first-start preferences as already handled.
		Rides.pastFirstStart();
		lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Simulated fixes go to GPS listeners, so the provider is switched on first.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// An accelerometer is registered so that generalRideShowsDistanceSpeaksAndMaps has a
		// sensor to send its shake event through.
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// Must come before any recorder is built, because the recorder binds BikeService while it
		// starts.
		Rides.bikeService();
	}

	private MainRecorderActivity recorder(int mode) {
		MainRecorderActivity recorder = Robolectric.buildActivity(MainRecorderActivity.class,
				new Intent(app, MainRecorderActivity.class).putExtra("mode", mode)).setup().get();
		// Runs whatever the activity posted to the main looper during setup before the test reads
		// its views.
		idle(Duration.ZERO);
		return recorder;
	}

	private static void idle(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	/** Switches recording on, past the weak-signal warning. */
	private static void switchOn(MainRecorderActivity recorder) {
		recorder.findViewById(R.id.button_switch).performClick();
		// The switch raises a dialog first, and recording starts only through its positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(Duration.ZERO);
	}

	/** The next fix, 100 m on, then the seconds until the one after. */
	private void ride(int count, int secondsApart) {
		for (int i = 0; i < count; i++) {
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			// Post-increment: the first fix of a test lands exactly on the start latitude, and the
			// tenth at start + 9 × STEP.
			fix.setLatitude(25.0330 + STEP * fixes++);
			fix.setLongitude(121.5654);
			fix.setAccuracy(5);
			fix.setSpeed(10);
			fix.setTime(System.currentTimeMillis());
			fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(lm).simulateLocation(fix);
			// Idling the main looper advances the shadow clocks, which is what makes ride time
			// pass between fixes.
			idle(Duration.ofSeconds(secondsApart));
		}
	}

	private static String text(MainRecorderActivity recorder, int id) {
		return ((TextView) recorder.findViewById(id)).getText().toString();
	}

	private static int seal(MainRecorderActivity recorder) {
		// The seal is identified by the drawable resource its background was created from.
		return shadowOf(((ImageView) recorder.findViewById(R.id.image_seal)).getBackground()).getCreatedFromResId();
	}

	@Test
	public void threeKilometresInTimeSucceedsIsSavedAndUnlocksFiveKilometres() {
		MainRecorderActivity recorder = recorder(2);
		// Mode 2 is the 3 km challenge: 3.0 km remaining and a 10-minute countdown before the ride
		// starts.
		assertEquals("-3.0", text(recorder, R.id.text_mileage));
		assertEquals("3.0 km", text(recorder, R.id.text_target_mileage));
		assertEquals("-00:10:00", text(recorder, R.id.text_time));
		switchOn(recorder);
		ride(3, 10);
		// Three fixes give two 100 m steps, so 3.0 − 0.2 = 2.8 km remain; the speed is the fixes'
		// 10 m/s × 3.6 = 36 km/h.
		assertEquals("-2.8", text(recorder, R.id.text_mileage));
		assertEquals("36", text(recorder, R.id.text_speed));
		ride(29, 10);
		// 32 fixes make 31 steps, about 3.1 km, reached after 32 × 10 = 320 s, inside the 600 s
		// goal, so the success seal shows.
		assertEquals("3.1", text(recorder, R.id.text_mileage));
		assertEquals(R.drawable.seal_success, seal(recorder));

		// A second press stops the ride, finishes the recorder and starts the detail screen.
		recorder.findViewById(R.id.button_switch).performClick();
		assertTrue(recorder.isFinishing());
		Intent detail = shadowOf(recorder).getNextStartedActivity();
		assertEquals(RecordDetailActivity.class.getName(), detail.getComponent().getClassName());
		RecordDetailActivity shown = Robolectric.buildActivity(RecordDetailActivity.class, detail).setup().get();
		assertEquals("3.1 km", ((TextView) shown.findViewById(R.id.text_distance)).getText().toString());
		RecordContent saved = new RecordManager(app).queryBestRecord("mode_3");
		assertTrue(saved.isSuccess());
		// One path point per fix.
		assertEquals(32, saved.getPath().size());
		PreferencesManager.saveUnitSelection(app, PreferencesManager.UNIT_MILE);
		shown = Robolectric.buildActivity(RecordDetailActivity.class, new Intent().putExtra("record_content", saved)).setup().get();
		// 36 km/h × 0.621 = 22.356, shown as 22.4 mph.
		assertEquals("22.4 mph", ((TextView) shown.findViewById(R.id.text_max_speed)).getText().toString());
		assertEquals(String.format("%.1f mph", saved.getAverageSpeed() * 0.621),
				((TextView) shown.findViewById(R.id.text_average_speed)).getText().toString());

		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(Duration.ZERO);
		// The stored 3 km success is what enables the 5 km mode on the home screen.
		assertTrue(home.findViewById(R.id.mode_5km).isEnabled());
	}

	@Test
	public void tooSlowEndsInTheFailureSeal() {
		MainRecorderActivity recorder = recorder(2);
		switchOn(recorder);
		// 20 fixes 31 s apart give 19 steps, about 1.9 km, while 620 s pass, beyond the 600 s
		// limit.
		ride(20, 31);
		assertEquals(R.drawable.seal_failure, seal(recorder));
	}

	@Test
	public void generalRideShowsDistanceSpeaksAndMaps() {
		MainRecorderActivity recorder = recorder(0);
		switchOn(recorder);
		ride(13, 5);
		// 13 fixes give 12 steps, about 1.2 km.
		assertEquals("1.2", text(recorder, R.id.text_mileage));
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		List<String> spoken = tts.getSpokenTextList();
		// Exactly one distance announcement is made over the whole ride.
		assertEquals(1, spoken.size());
		assertTrue(spoken.get(0), spoken.get(0).startsWith("Distance 1.1 kilometers"));

		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// An x reading of 19 on top of gravity must add a second spoken notice.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
				sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[] { 19, 0, 9.8f }).build());
		assertEquals(2, tts.getSpokenTextList().size());

		recorder.findViewById(R.id.button_map).performClick();
		Intent mapIntent = shadowOf(recorder).getNextStartedActivity();
		MainMapActivity map = Robolectric.buildActivity(MainMapActivity.class, mapIntent).setup().get();
		idle(Duration.ZERO);
		MapView mapView = (MapView) map.findViewById(R.id.mapview);
		assertTrue(mapView.getOverlays().get(0) instanceof RouteItemizedOverlay);
		// The centre is expected at the path's midpoint: 12 × 0.0009 × 1E6 = 10800, half of which
		// is 5400, so 25038400 microdegrees, within 2.
		assertEquals(25033000 + (int) (STEP * 12 * 1E6) / 2, mapView.getMapCenter().getLatitudeE6(), 2);
		Canvas canvas = new Canvas(Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888));
		mapView.draw(canvas);
		// Drawing the map records path paints, which shows the route overlay drew its line.
		assertTrue(shadowOf(canvas).getPathPaintHistoryCount() > 0);
		map.findViewById(R.id.button_back).performClick();
		assertTrue(map.isFinishing());
	}

	@Test
	public void reselectGoesHome() {
		MainRecorderActivity recorder = recorder(3);
		recorder.findViewById(R.id.button_reelect).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(recorder).getNextStartedActivity().getComponent().getClassName());
		assertTrue(recorder.isFinishing());
	}

	@Test
	public void gpsIconFollowsTheSatellites() {
		MainRecorderActivity recorder = recorder(0);
		ImageView signal = (ImageView) recorder.findViewById(R.id.image_signal);
		// Before any satellite status arrives, the icon shows the search drawable.
		assertEquals(R.drawable.image_gps_search, shadowOf(signal.getBackground()).getCreatedFromResId());
		GnssStatus.Builder six = new GnssStatus.Builder();
		// Six GPS satellites, each flagged as used in the fix.
		for (int i = 1; i <= 6; i++)
			six.addSatellite(GnssStatus.CONSTELLATION_GPS, i, 30, 45, 90, true, true, true, false, 0, false, 0);
		shadowOf(lm).simulateGnssStatus(six.build());
		idle(Duration.ZERO);
		assertEquals(R.drawable.gps_open02, shadowOf(signal.getBackground()).getCreatedFromResId());
	}
}
