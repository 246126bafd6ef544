/*
 * Loads the bike stations from the ubike_stations.json asset, marks each one on the map and
 * centres on the first. The list button works out each station's straight-line distance and
 * walking time from the last GPS fix and opens UBikeList with them as a JSON string. The list's
 * result, a "lat,lng" string, recentres the map. The ride button starts the recorder in mode 6
 * with a 1800-second target.
 */
package com.pririria.app.bikechallenger;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.pririria.lib.location.route.Convert;
import com.pririria.lib.view.MapItemizedOverlay;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The public bike stations on the map, their list, and the start of a U-Bike ride.
 */
public class UBikeMap extends MapActivity implements View.OnClickListener {

	private static final int REQUEST_LIST = 0;
	/** Walking speed in metres per minute: 5 km/h. */
	private static final double WALK_METRES_PER_MINUTE = 5000 / 60.0;

	private MapView mMapView = null;
	private final ArrayList<Station> mStations = new ArrayList<Station>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ubike_map);
		mMapView = (MapView) findViewById(R.id.mapview);
		findViewById(R.id.button_back).setOnClickListener(this);
		findViewById(R.id.button_list).setOnClickListener(this);
		findViewById(R.id.button_ride).setOnClickListener(this);

		loadStations();
		MapItemizedOverlay markers = new MapItemizedOverlay(getResources().getDrawable(R.drawable.marker_station), this);
		for (Station s : mStations) {
			markers.addOverlay(new OverlayItem(toGeoPoint(s.getLat(), s.getLng()), s.getName(), s.getAddress()));
		}
		mMapView.getOverlays().add(markers);
		// With no stations, as after a failed load, the map keeps its default centre; the zoom is
		// set in either case.
		if (!mStations.isEmpty())
			mMapView.getController().setCenter(toGeoPoint(mStations.get(0).getLat(), mStations.get(0).getLng()));
		mMapView.getController().setZoom(15);
	}

	private static GeoPoint toGeoPoint(double lat, double lng) {
		// GeoPoint takes integer micro-degrees, so a longitude of 121.5654 becomes 121565400.
		return new GeoPoint(Convert.asMicroDegrees(lat), Convert.asMicroDegrees(lng));
	}

	/** Loads the stations with their index; distance and walking time come with the list. */
	private void loadStations() {
		try {
			InputStream in = getAssets().open("ubike_stations.json");
			// The \A delimiter matches only at the start of the input, so next() returns the whole
			// file as one string.
			JSONArray array = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			in.close();
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				// Each station starts with distance and duration at 0 and carries its position in
				// the asset as arrayId.
				o.put("distance", 0);
				o.put("duration", 0);
				o.put("arrayId", i);
				mStations.add(new Station(o));
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.button_list:
			// Each station's straight-line distance from the last GPS fix, and its walking time.
			Location here = ((LocationManager) getSystemService(Context.LOCATION_SERVICE))
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			float[] distance = new float[1];
			JSONArray data = new JSONArray();
			for (Station s : mStations) {
				// The one-element result array is reused, so it is reset for each station; without
				// a GPS fix every station gets 0 metres and 0 minutes.
				distance[0] = 0;
				if (here != null)
					Location.distanceBetween(here.getLatitude(), here.getLongitude(), s.getLat(), s.getLng(), distance);
				s.setDistance((int) distance[0]);
				// Rounds to whole minutes at 83.33 m per minute: 700 m gives 8.4, which rounds to
				// 8.
				s.setDuration((int) Math.round(distance[0] / WALK_METRES_PER_MINUTE));
				data.put(s.getJsonObject());
			}
			intent.setClass(this, UBikeList.class);
			intent.putExtra("data", data.toString());
			startActivityForResult(intent, REQUEST_LIST);
			break;
		case R.id.button_ride:
			intent.setClass(this, MainRecorderActivity.class);
			// Mode 6 is "ubike" in HxConstants. target_time is in seconds, as the custom dialog's
			// 1 h 30 gives 5400, so 1800 is 30 minutes.
			intent.putExtra("mode", 6);
			intent.putExtra("isUBikeMap", true);
			intent.putExtra("target_time", 1800L);
			intent.putExtra("long_target_mileage", -1L);
			startActivity(intent);
			break;
		case R.id.button_back:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from the list request recentres the map. The "latlng" extra holds
		// degrees as "lat,lng" and is split on the comma.
		if (requestCode == REQUEST_LIST && resultCode == RESULT_OK) {
			String[] latlng = data.getStringExtra("latlng").split(",");
			mMapView.getController().setCenter(toGeoPoint(Double.parseDouble(latlng[0]), Double.parseDouble(latlng[1])));
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
