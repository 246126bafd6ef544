/*
 * Runs the web geocoder and the route planner against the loopback server. Before each test,
 * Loopback.server() makes that server the HTTP proxy, so requests to the web services are answered
 * locally. The tests check field parsing, empty fields when there is no answer, and how routes and
 * their polylines are decoded.
 */
package com.pririria.lib.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.android.maps.GeoPoint;
import com.pririria.lib.location.route.LanguageCode;
import com.pririria.lib.location.route.MapRoute;
import com.pririria.lib.location.route.RouteUtility;
import com.pririria.net.Loopback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Geocoding and route planning through the web services. */
@RunWith(RobolectricTestRunner.class)
public class WebServicesTest {

	@Before
	public void server() throws Exception {
		Loopback.server();
	}

	@Test
	public void resolvesCountryAreaAndLocality() throws Exception {
		WebGeoResolver taipei = new WebGeoResolver(25.0330, 121.5654);
		assertEquals("Taiwan", taipei.getCountryName());
		assertEquals("TW", taipei.getCountryCode());
		assertEquals("Taipei City", taipei.getAdminArea());
		assertEquals("Taipei", taipei.getLocality());

		taipei.setFromLocation(0.5, -30.0);
		// A point with no address in the answer clears the earlier Taipei fields to empty strings
		// rather than keeping them.
		assertEquals("", taipei.getCountryName());
		assertEquals("", taipei.getAdminArea());
		assertEquals("", taipei.getLocality());

		// With no answer from the service the fields stay empty.
		Loopback.offline(() -> {
			assertEquals("", new WebGeoResolver(25.0330, 121.5654).getCountryName());
			return null;
		});
	}

	@Test
	public void plansOneRouteWithItsPolyline() {
		List<MapRoute> routes = RouteUtility.GetRoutePlanning(25.0330, 121.5654, 25.0478, 121.5170, false,
				RouteUtility.UNIT_METRIC, LanguageCode.English);
		assertEquals(1, routes.size());
		MapRoute route = routes.get(0);
		assertEquals("5.1 km", route.Distance);
		assertEquals("8 mins", route.Duration);
		assertEquals(2, route.TravelGeoList.size());
		// Points are in microdegrees, so 25.0330 becomes 25033000; the two decoded points are the
		// start and end passed in.
		assertEquals(new GeoPoint(25033000, 121565400), route.TravelGeoList.get(0));
		assertEquals(new GeoPoint(25047800, 121517000), route.TravelGeoList.get(1));

		String route2 = "{\"copyrights\":\"\",\"summary\":\"\",\"overview_polyline\":{\"points\":\"\"},"
				+ "\"legs\":[{\"distance\":{\"text\":\"2 km\"},\"duration\":{\"text\":\"4 mins\"}}]}";
		String answer = "{\"status\":\"OK\",\"routes\":[" + route2.replace("2 km", "1 km") + "," + route2 + "]}";
		// ResolveRoute keeps the routes in answer order: the first was changed to read 1 km, so
		// index 1 still reads 2 km.
		assertEquals("2 km", RouteUtility.ResolveRoute(answer).get(1).Distance);
	}

	@Test
	public void badStatusOrNoAnswerGivesNull() {
		// An origin the service cannot place gives a non-OK status and a null plan, and a null
		// answer gives a null route list.
		assertNull(RouteUtility.GetRoutePlanning("nowhere", "25.0,121.5", false, null, null, null, null));
		assertNull(RouteUtility.ResolveRoute(null));
	}
}
