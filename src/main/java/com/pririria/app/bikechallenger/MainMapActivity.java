/*
 * Draws the path of the ride held by BikeService on a map. onCreate binds to the service, and once
 * the connection arrives the record's path is added as an overlay, the map is fitted to the path's
 * bounds and redrawn. The back button closes the screen, and onDestroy releases the binding.
 */
package com.pririria.app.bikechallenger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.pririria.app.bikechallenger.database.RecordContent;
import com.pririria.app.bikechallenger.lib.BikeService;
import com.pririria.lib.location.MapUtility;
import com.pririria.lib.location.SpanDimension;
import com.pririria.lib.view.RouteItemizedOverlay;

/**
 * The running ride's path on the map.
 */
public class MainMapActivity extends MapActivity implements View.OnClickListener {

	private MapView mMapView = null;
	private ServiceConnection mServConnect = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_map);
		mMapView = (MapView) findViewById(R.id.mapview);
		findViewById(R.id.button_back).setOnClickListener(this);

		mServConnect = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// The binder can be cast to BikeService's own ServiceBinder and called directly;
				// getRecord is null while no ride has been started since the service was created.
				RecordContent record = ((BikeService.ServiceBinder) service).getService().getRecord();
				if (record != null)
					showPath(record);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
		bindService(new Intent(this, BikeService.class), mServConnect, Context.BIND_AUTO_CREATE);
	}

	private void showPath(RecordContent record) {
		mMapView.getOverlays().add(new RouteItemizedOverlay(record.getPath()));
		// The overlay is added even for an empty path, but an empty path has no bounds, so the map
		// keeps its current position and zoom.
		if (!record.getPath().isEmpty()) {
			SpanDimension dim = MapUtility.GetDimension(record.getPath());
			// The bounds are in integer micro-degrees: for latitudes 25000000 to 25010000 the span
			// is 10000 and the centre, by integer division, is 25005000.
			mMapView.getController().zoomToSpan(dim.MaxLatitude - dim.MinLatitude, dim.MaxLongitude - dim.MinLongitude);
			mMapView.getController().setCenter(new GeoPoint((dim.MaxLatitude + dim.MinLatitude) / 2,
					(dim.MaxLongitude + dim.MinLongitude) / 2));
		}
		mMapView.invalidate();
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Undoes the bindService from onCreate.
		unbindService(mServConnect);
		super.onDestroy();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
