/*
 * Exercises the location code against a shadowed LocationManager that has GPS enabled before each
 * test. The fix helper builds a GPS Location at a fixed longitude, pushes it through the shadow
 * and advances the main looper two seconds, so listeners run before the next assertion. The
 * satellites helper builds a GnssStatus in which only the first satellites count as used.
 * RouteRecorder is checked for filtering, JSON conversion and its output file, GpsEngine and
 * EvolveGpsEngine for their location, speed and satellite state, and GeoUtility for reading a
 * shadowed Geocoder's first address.
 */
package com.pririria.lib.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.GnssStatus;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.pririria.lib.location.route.GpsPoint;
import com.pririria.lib.location.route.MyLocationListener;
import com.pririria.lib.location.route.RouteRecorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The route recorder, the GPS engines and the geocoder. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private LocationManager lm;

	/**
	 * Runs before each test, so every test starts with the GPS provider enabled.
	 */
	@Before
	public void gps() {
		lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	private void fix(double lat, float accuracy, float speed) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(121.5654);
		fix.setAccuracy(accuracy);
		fix.setSpeed(speed);
		fix.setTime(System.currentTimeMillis());
		// Both wall-clock and elapsed-realtime times are set, because the framework treats a
		// Location without them as incomplete.
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private static GnssStatus satellites(int used, int unused) {
		GnssStatus.Builder status = new GnssStatus.Builder();
		for (int i = 1; i <= used + unused; i++)
			status.addSatellite(GnssStatus.CONSTELLATION_GPS, i, 30, 45, 90, true, true, i <= used, false, 0, false, 0);
		return status.build();
	}

	@Test
	public void recorderFiltersFixesConvertsAndWritesTheRoute() throws Exception {
		final List<Integer> routeSizes = new ArrayList<Integer>();
		final List<ArrayList<GpsPoint>> copies = new ArrayList<ArrayList<GpsPoint>>();
		// The speed filter of 10 compares against km/h: 1 m/s becomes 3.6 km/h and is dropped,
		// while 5 m/s becomes 18 km/h and passes.
		RouteRecorder recorder = new RouteRecorder(context).setMiniSpeedFilter(10).setWrite2File(true, "Ride").setWriteLimit(1);
		recorder.setLocationListener(new MyLocationListener() {
			public void onLocationChanged(GpsPoint point) {
			}

			public void onLocationChanged(double latitude, double longitude) {
			}

			public void onRouteUpdate(ArrayList<GpsPoint> route) {
				// The listener is called for every delivered location, rejected ones included, and
				// a null route counts as size 0.
				routeSizes.add(route == null ? 0 : route.size());
				copies.add(route);
			}
		});
		recorder.start();
		fix(25.0330, 5, 1);      // 3.6 km/h: under the speed filter
		fix(25.0330, 5, 5);      // the first point
		fix(25.0333, 5, 5);      // about 33 m on: too close
		fix(25.0340, 100, 5);    // far enough but inaccurate
		fix(25.0340, 5, 5);      // about 111 m on
		// There is one entry per location: the slow one leaves the route empty, the next starts
		// it, the too-close and inaccurate ones keep it at one, and the one about 111 m on makes
		// two.
		assertEquals(Arrays.asList(0, 1, 1, 1, 2), routeSizes);
		// getNowLocation holds the latest location, 25.0340, as a microdegree latitude of
		// 25034000; minus 1000 that gives 25033000, within a tolerance of 1 for rounding.
		assertEquals(25033000, recorder.getNowLocation().getLatitudeE6() - 1000, 1);
		// The listener receives a separate list, not the recorder's own.
		assertNotSame(recorder.getRouteList(), copies.get(4));

		List<GpsPoint> route = recorder.getRouteList();
		// convertGeoList turns a route into JSON and back, and it gives null for text that is not
		// JSON.
		assertEquals(route, RouteRecorder.convertGeoList(RouteRecorder.convertGeoList(copies.get(4)).toString()));
		List<GpsPoint> back = RouteRecorder.convertList(RouteRecorder.convertList(route).toString());
		assertEquals(route, back);
		// Speeds are stored in km/h, so the 5 m/s location reads back as 18.
		assertEquals(18, back.get(1).speed, 0.001);
		assertNull(RouteRecorder.convertGeoList("not json"));

		fix(25.0350, 5, 5);      // a third point: the file gets a second chunk
		recorder.stop();
		recorder.stop();  // writes nothing a second time
		assertFalse(recorder.hasStarted());
		// The folder under external storage, as the class worked it out when it was first loaded.
		String folder = ReflectionHelpers.getStaticField(RouteRecorder.class, "StoragePath");
		assertTrue(folder.endsWith("/Android/data/route/"));
		// Only files with the Ride_ prefix given to setWrite2File count; finding exactly one shows
		// that the repeated stop made no second file.
		File[] written = new File(folder).listFiles((dir, name) -> name.startsWith("Ride_"));
		assertEquals(1, written.length);
		assertTrue(written[0].getName().startsWith("Ride_"));
		// The file holds the whole three-point route, decoded as UTF-8 and read back through
		// convertList.
		assertEquals(recorder.getRouteList(), RouteRecorder.convertList(new String(Files.readAllBytes(written[0].toPath()), "UTF-8")));
	}

	@Test
	public void gpsEngineKeepsTheFixAndCountsUsedSatellites() {
		GpsEngine engine = new GpsEngine(context);
		engine.Open();
		assertTrue(engine.isGpsOpen());
		assertTrue(engine.isGpsEnable());
		fix(25.0330, 8, 10);
		assertEquals(25.0330, engine.getLatitude(), 1e-9);
		// getVehicleSpeed is in km/h: 10 m/s times 3.6 gives 36.
		assertEquals(36, engine.getVehicleSpeed(), 0.001);
		assertEquals(8, engine.getAccuracy(), 0);
		shadowOf(lm).simulateGnssStatus(satellites(5, 2));
		shadowOf(Looper.getMainLooper()).idle();
		// Only satellites flagged as used count, so the count is 5 of the 7.
		assertEquals(5, engine.getNumberOfSatellites());
		assertEquals(GpsEngine.TYPE_GPS_Fix, engine.getPositionIndex());
		shadowOf(lm).simulateGnssStatus(satellites(3, 4));
		shadowOf(Looper.getMainLooper()).idle();
		// With 3 used the index drops to TYPE_NON, while 5 gave TYPE_GPS_Fix, so the threshold
		// lies at 4 or 5.
		assertEquals(GpsEngine.TYPE_NON, engine.getPositionIndex());
		engine.Close();
		assertFalse(engine.isGpsOpen());
		fix(25.0400, 8, 10);
		// After Close the engine no longer takes updates, so the later location leaves the old
		// latitude.
		assertEquals(25.0330, engine.getLatitude(), 1e-9);
	}

	@Test
	public void evolveEngineTellsItsStatusListeners() {
		final List<String> heard = new ArrayList<String>();
		EvolveGpsEngine engine = new EvolveGpsEngine(context);
		engine.setStatusListener(new GpsStatusListener() {
			public void onSignalStatusChanged(boolean isAvailable, int numberOfSatellites) {
				heard.add(isAvailable + ":" + numberOfSatellites);
			}
		});
		engine.open();
		shadowOf(lm).simulateGnssStatusStarted();
		fix(25.0330, 8, 5);
		shadowOf(lm).simulateGnssStatus(satellites(2, 4));
		shadowOf(lm).simulateGnssStatusFirstFix(1500);
		shadowOf(lm).simulateGnssStatusStopped();
		shadowOf(Looper.getMainLooper()).idle();
		// Started reports true with 0 satellites, and the status reports all six satellites, 2
		// used and 4 unused. First fix repeats true:6, and stopped gives false with the last
		// count; the location itself adds no event.
		assertEquals(Arrays.asList("true:0", "true:6", "true:6", "false:6"), heard);
		assertEquals(1500, engine.getTimeToFirstFix());
		assertEquals(EvolveGpsEngine.TYPE_GPS_Fix, engine.getPositionIndex());
		// 5 m/s times 3.6 gives 18 km/h.
		assertEquals(18, engine.getVehicleSpeed(), 0.001);
		engine.close();
		assertFalse(engine.isGpsOpen());
	}

	@Test
	public void geoUtilityReadsTheFirstAddress() {
		GeoUtility geo = new GeoUtility(context, Locale.US);
		// With no geocoder result, a lookup gives an empty country name and the coordinates stay
		// at 0.
		assertEquals("", geo.getCountryName(25.0330, 121.5654));
		assertEquals(0, geo.getLatitude(), 0);

		Address address = new Address(Locale.US);
		address.setCountryName("Taiwan");
		address.setCountryCode("TW");
		address.setAdminArea("Taipei City");
		address.setLocality("Xinyi");
		address.setAddressLine(0, "No. 1, City Hall Rd.");
		address.setLatitude(25.0375);
		address.setLongitude(121.5637);
		// The Geocoder lives in the private mGeoCoder field and is read by reflection so that its
		// shadow can be given an answer.
		Geocoder geocoder = ReflectionHelpers.getField(geo, "mGeoCoder");
		shadowOf(geocoder).setFromLocation(Arrays.asList(address));
		geo.setFromLocation(25.0375, 121.5637);
		assertEquals("Taiwan", geo.getCountryName());
		assertEquals("TW", geo.getCountryCode());
		assertEquals("Taipei City", geo.getAdminArea());
		assertEquals("Xinyi", geo.getLocality());
		assertEquals("No. 1, City Hall Rd.", geo.getAddress());
		assertEquals(25.0375, geo.getLatitude(), 0);
		assertEquals(121.5637, geo.getLongitude(), 0);
		// No geocoding backend answers a name lookup here: it fails with an IOException.
		assertNull(geo.setFromLocationName("Taipei 101", 1));
		assertEquals("", geo.getCountryName());
	}
}
