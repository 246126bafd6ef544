/*
 * Walks the U-Bike flow from the home screen. It covers the station map, the station list with
 * distances from the current location, picking a station back onto the map, and starting a timed
 * ride in the recorder. A separate test checks that list data which is not JSON gives an empty
 * list.
 */
package com.pririria.app.bikechallenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.pririria.lib.view.MapItemizedOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The stations on the map, their list, and the U-Bike ride. */
@RunWith(RobolectricTestRunner.class)
public class UBikeTest {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void stationsListPickAndRide() {
		Rides.pastFirstStart();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.mode_ubike).performClick();
		UBikeMap map = Robolectric.buildActivity(UBikeMap.class, shadowOf(home).getNextStartedActivity()).setup().get();
		MapView mapView = (MapView) map.findViewById(R.id.mapview);
		// One overlay item per station, five in all.
		assertEquals(5, ((MapItemizedOverlay) mapView.getOverlays().get(0)).size());
		// The first fix comes in after the map opened; the list reads it.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(25.0408578889);
		here.setLongitude(121.567904444);
		// Set after the map has opened, on the location manager the list reads when it is built
		// next.
		shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		map.findViewById(R.id.button_list).performClick();
		Intent listIntent = shadowOf(map).getNextStartedActivity();
		UBikeList list = Robolectric.buildActivity(UBikeList.class, listIntent).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.ListView);
		assertEquals(5, rows.getAdapter().getCount());
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals("捷運市政府站(3號出口)", text(first, R.id.text_name));
		// Distances are whole numbers: 0 for the first station from this location and 1059 for the
		// second.
		assertEquals("0", text(first, R.id.text_distance));
		View second = rows.getAdapter().getView(1, null, rows);
		assertEquals("忠孝東路四段/光復南路口(西南側)", text(second, R.id.text_address));
		assertEquals("21", text(second, R.id.text_sus));
		assertEquals("27", text(second, R.id.text_park));
		assertEquals("1059", text(second, R.id.text_distance));
		assertEquals("13", text(second, R.id.text_duration));

		// Clicking a row finishes the list with RESULT_OK, the station's latitude,longitude text
		// and its row position.
		shadowOf(rows).performItemClick(1);
		Intent picked = shadowOf(list).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertEquals("25.041254,121.55742", picked.getStringExtra("latlng"));
		assertEquals(1, picked.getIntExtra("position", -1));
		// Handing that result back recentres the map on the station, in microdegrees.
		shadowOf(map).receiveResult(listIntent, Activity.RESULT_OK, picked);
		assertEquals(new GeoPoint(25041254, 121557420), mapView.getMapCenter());

		map.findViewById(R.id.button_ride).performClick();
		Intent ride = shadowOf(map).getNextStartedActivity();
		// The ride starts as mode 6 with an 1800 s limit and no distance target, marked −1.
		assertEquals(6, ride.getIntExtra("mode", -1));
		assertEquals(1800L, ride.getLongExtra("target_time", 0));
		assertEquals(-1L, ride.getLongExtra("long_target_mileage", 0));
		assertTrue(ride.getBooleanExtra("isUBikeMap", false));
		Rides.bikeService();
		MainRecorderActivity recorder = Robolectric.buildActivity(MainRecorderActivity.class, ride).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("U-Bike", ((TextView) recorder.findViewById(R.id.text_mode)).getText().toString());
		// 1800 s counts down from -00:30:00.
		assertEquals("-00:30:00", ((TextView) recorder.findViewById(R.id.text_time)).getText().toString());
		assertEquals(recorder.getColor(R.color.mode_orange),
				((ColorDrawable) recorder.findViewById(R.id.layout_main).getBackground()).getColor());
	}

	@Test
	public void listOfDataThatIsNotJsonIsEmpty() {
		UBikeList list = Robolectric.buildActivity(UBikeList.class,
				new Intent().putExtra("data", "not json")).setup().get();
		assertEquals(0, ((ListView) list.findViewById(R.id.ListView)).getAdapter().getCount());
	}
}
