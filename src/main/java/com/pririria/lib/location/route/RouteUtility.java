/*
 * Fetches directions from the Google Maps Directions web service and parses them into MapRoute
 * objects. The coordinate overloads of GetRoutePlanning turn their input into micro-degree
 * GeoPoints and then into "lat,lon" strings. The string overload builds the query, fetches it with
 * HxSyncHttpRequest.httpGet and passes the text to ResolveRoute, which decodes each route's
 * overview polyline with decodePolyline. The constants are values for the units, mode and avoid
 * arguments.
 */
package com.pririria.lib.location.route;

import com.google.android.maps.GeoPoint;
import com.pririria.net.HxSyncHttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteUtility {

	public static final String UNIT_METRIC = "metric";
	public static final String UNIT_IMPERIAL = "imperial";
	public static final String MODE_DRIVING = "driving";
	public static final String MODE_BICYCLING = "bicycling";
	public static final String MODE_WALKING = "walking";
	public static final String AVOID_TOLLS = "tolls";
	public static final String AVOID_HIGHWAYS = "highways";

	// Decodes an encoded polyline string into a list of points
	protected static List<GeoPoint> decodePolyline(String poly) {
		// Each value is a run of characters, each taken minus 63: its low 5 bits add data at a
		// shift that grows by 5, and a chunk of 32 or more means another chunk follows. Two
		// values, latitude then longitude, are read per point; the input must be well formed,
		// since a string ending mid-value makes charAt throw.
		int len = poly.length();
		int index = 0;
		int lat = 0;
		int lng = 0;
		List<GeoPoint> decoded = new ArrayList<GeoPoint>();

		while (index < len) {
			int shift = 0;
			int result = 0;

			while (true) {
				int b = poly.charAt(index++) - 63;
				result |= (b & 31) << shift;
				shift += 5;
				if (b < 32) {
					break;
				}
			}

			// Odd results are negative: 3 becomes ~1 = -2, while 2 becomes 1. lat and lng are
			// running sums, so each pair is a delta from the previous point; "?A" decodes to
			// deltas 0 and 1.
			lat += (result & 1) != 0 ? ~(result >> 1) : result >> 1;

			shift = 0;
			result = 0;

			while (true) {
				int b = poly.charAt(index++) - 63;
				result |= (b & 31) << shift;
				shift += 5;
				if (b < 32) {
					break;
				}
			}

			lng += (result & 1) != 0 ? ~(result >> 1) : result >> 1;

			// The sums are in units of 1e-5 degrees, so 100000 becomes 1.0 before
			// Convert.asMicroDegrees.
			decoded.add(new GeoPoint(Convert.asMicroDegrees(lat / 100000.0d),
					Convert.asMicroDegrees(lng / 100000.0d)));
		}

		return decoded;
	}

	public static List<MapRoute> GetRoutePlanning(double src_lat,
			double src_lon, double dest_lat, double dest_lon, boolean sensor,
			String units, String language) {

		GeoPoint srcPoint = new GeoPoint((int) (src_lat * 1E6),
				(int) (src_lon * 1E6));
		GeoPoint destPoint = new GeoPoint((int) (dest_lat * 1E6),
				(int) (dest_lon * 1E6));

		// mode and avoid are null here, so they are left out of the query.
		return GetRoutePlanning(srcPoint, destPoint, sensor, units, null, null,
				language);
	}

	public static List<MapRoute> GetRoutePlanning(GeoPoint src,
			GeoPoint dest, boolean sensor, String units, String mode,
			String avoid, String language) {
		// Micro-degrees go back to degrees and are joined as "lat,lon", for example
		// 25.033963,121.564472.
		StringBuilder gpSrc = new StringBuilder(
				String.valueOf(src.getLatitudeE6() / 1E6));
		gpSrc.append(",").append(
				String.valueOf(src.getLongitudeE6() / 1E6));

		StringBuilder gpDest = new StringBuilder(
				String.valueOf(dest.getLatitudeE6() / 1E6));
		gpDest.append(",").append(
				String.valueOf(dest.getLongitudeE6() / 1E6));

		return GetRoutePlanning(gpSrc.toString(), gpDest.toString(), sensor,
				units, mode, avoid, language);
	}

	public static List<MapRoute> GetRoutePlanning(String src, String dest,
			boolean sensor, String units, String mode, String avoid,
			String language) {

		StringBuilder MapUrl = new StringBuilder(
				"http://maps.google.com/maps/api/directions/json");
		try {
			// Only origin and destination are URL-encoded; units, mode, avoid and language are
			// appended as given.
			MapUrl.append("?origin=").append(URLEncoder.encode(src, "UTF-8"));
			MapUrl.append("&destination=").append(
					URLEncoder.encode(dest, "UTF-8"));
			if (sensor) {
				MapUrl.append("&sensor=").append("true");
			} else {
				MapUrl.append("&sensor=").append("false");
			}

			if (units != null) {
				MapUrl.append("&units=").append(units);
			}

			if (mode != null) {
				MapUrl.append("&mode=").append(mode);
			}

			if (avoid != null) {
				MapUrl.append("&avoid=").append(avoid);
			}

			if (language != null) {
				MapUrl.append("&language=").append(language);
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The text returned by HxSyncHttpRequest.httpGet is parsed by ResolveRoute.
		String response = HxSyncHttpRequest.httpGet(MapUrl.toString());
		return ResolveRoute(response);

	}

	public static List<MapRoute> ResolveRoute(String data) {

		List<MapRoute> mrouteList = null;
		MapRoute mapRoute = null;
		if (data != null) {
			try {
				// JSON parser object to parse returned string into JSON object

				JSONObject resolveData = new JSONObject(data);
				// Null data, or a status other than OK, gives null.
				if (!resolveData.get("status").equals("OK")) {
					return mrouteList;
				}

				// Once the list exists, a JSONException leaves it holding the routes parsed before
				// the error.
				mrouteList = new ArrayList<MapRoute>();

				JSONArray jsaRoutes = resolveData.getJSONArray("routes");

				for (int i = 0; i < jsaRoutes.length(); i++) {
					mapRoute = new MapRoute();
					// Get the Copyrights of the current route
					JSONObject jsoResponse = jsaRoutes.getJSONObject(i);
					mapRoute.Copyrights = jsoResponse.getString("copyrights");
					// Legs keeps the whole legs array as text, while Distance and Duration come
					// from its first leg only.
					mapRoute.Legs = jsoResponse.getString("legs");
					// Get the easier-to-use Distance and Duration Strings from
					// current route
					mapRoute.Distance = jsoResponse.getJSONArray("legs")
							.getJSONObject(0).getJSONObject("distance")
							.getString("text");
					mapRoute.Duration = jsoResponse.getJSONArray("legs")
							.getJSONObject(0).getJSONObject("duration")
							.getString("text");

					// Get the general description of the current route
					mapRoute.Summary = jsoResponse.getString("summary");
					mapRoute.TravelPolyline = jsoResponse.getJSONObject(
							"overview_polyline").getString("points");
					// The cast holds because decodePolyline builds an ArrayList.
					mapRoute.TravelGeoList = (ArrayList<GeoPoint>) RouteUtility.decodePolyline(mapRoute.TravelPolyline);
					mrouteList.add(mapRoute);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mrouteList;
	}
}
