/*
 * Covers the map helpers and the widgets. The map helper lays a MapView out at 480 by 800, so that
 * projection and drawing have a size. The tests check a route's span in microdegrees and that
 * RouteItemizedOverlay draws a path only when the route is in view. They also check that
 * MapItemizedOverlay keeps its items in order and that MapGestureOverlay forwards touches to its
 * detector. Finally, MySimpleAdapter must apply ViewSetting values and reuse tagged rows, and
 * HxProgress must size its bar from the percent once laid out.
 */
package com.pririria.lib.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.pririria.app.bikechallenger.R;
import com.pririria.lib.location.MapUtility;
import com.pririria.lib.location.SpanDimension;
import com.pririria.lib.location.route.GpsPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Map overlays and the span of a route; the adapter and the progress bar. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Without a layout the view has zero size, so nothing would be projected or drawn.
	 */
	private MapView map() {
		MapView map = new MapView(activity, null);
		map.layout(0, 0, 480, 800);
		return map;
	}

	@Test
	public void spanOfARouteAndItsLineOnTheMap() {
		ArrayList<GpsPoint> route = new ArrayList<GpsPoint>(Arrays.asList(new GpsPoint(25.030, 121.560),
				new GpsPoint(25.034, 121.550), new GpsPoint(25.038, 121.565)));
		SpanDimension dim = MapUtility.GetDimension(route);
		// The span holds the extremes times a million: latitudes 25.030 to 25.038 and longitudes
		// 121.550 to 121.565.
		assertEquals(25038000, dim.MaxLatitude);
		assertEquals(25030000, dim.MinLatitude);
		assertEquals(121565000, dim.MaxLongitude);
		assertEquals(121550000, dim.MinLongitude);
		// An empty route yields Integer.MAX_VALUE as MaxLatitude rather than a real bound.
		assertEquals(Integer.MAX_VALUE, MapUtility.GetDimension(new ArrayList<GpsPoint>()).MaxLatitude);

		MapView map = map();
		// The center is the span's midpoint, (25.030 + 25.038) / 2 = 25.034 and (121.550 +
		// 121.565) / 2 = 121.5575, and zooming to the span keeps the whole route in view.
		map.getController().setCenter(new GeoPoint(25034000, 121557500));
		map.getController().zoomToSpan(dim.MaxLatitude - dim.MinLatitude, dim.MaxLongitude - dim.MinLongitude);
		map.getOverlays().add(new RouteItemizedOverlay(route));
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		map.draw(canvas);
		assertTrue(shadowOf(canvas).getPathPaintHistoryCount() > 0);

		map.getController().setCenter(new GeoPoint(0, 0));
		canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		map.draw(canvas);
		// Centered at 0,0 the route is off screen, so the overlay draws no path.
		assertEquals(0, shadowOf(canvas).getPathPaintHistoryCount());
	}

	@Test
	public void markersAreKeptAndHandedOut() {
		MapItemizedOverlay markers = new MapItemizedOverlay(new ColorDrawable(), activity);
		OverlayItem a = new OverlayItem(new GeoPoint(25040000, 121560000), "A", "a");
		OverlayItem b = new OverlayItem(new GeoPoint(25041000, 121561000), "B", "b");
		markers.addOverlay(a);
		markers.addOverlay(b);
		assertEquals(2, markers.size());
		// Items keep their insertion order, and removing a moves b to index 0.
		assertSame(b, markers.getItem(1));
		markers.removeOverlay(a);
		assertEquals(1, markers.size());
		assertSame(b, markers.getItem(0));
		markers.removeAllOverlay();
		assertEquals(0, markers.size());
	}

	@Test
	public void gestureOverlayPassesTouchesToItsDetector() {
		final List<String> gestures = new ArrayList<String>();
		MapGestureOverlay overlay = new MapGestureOverlay(activity, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				gestures.add("down");
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				gestures.add("tap");
				return true;
			}
		});
		MapView map = map();
		map.getOverlays().add(overlay);
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same spot 50 ms apart make one tap; the map hands both events to
		// its overlays.
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals(Arrays.asList("down", "tap"), gestures);
		// The overlay's own onDown, called directly with null, returns false, apart from the
		// listener it wraps.
		assertFalse(overlay.onDown(null));
	}

	@Test
	public void adapterBindsSettingsToTheRowViews() {
		final List<View> clicked = new ArrayList<View>();
		MySimpleAdapter.ViewSetting name = new MySimpleAdapter.ViewSetting();
		name.setText("Station");
		name.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clicked.add(v);
			}
		});
		MySimpleAdapter.ViewSetting address = new MySimpleAdapter.ViewSetting();
		// setVisable is the adapter's name for setting visibility, and GONE is expected on the row
		// view.
		address.setVisable(View.GONE);
		address.setTag("kept");
		Map<Integer, MySimpleAdapter.ViewSetting> row = new HashMap<Integer, MySimpleAdapter.ViewSetting>();
		row.put(R.id.text_name, name);
		row.put(R.id.text_address, address);
		List<Map<Integer, MySimpleAdapter.ViewSetting>> data = new ArrayList<Map<Integer, MySimpleAdapter.ViewSetting>>();
		data.add(row);
		// The adapter inflates list_station and, for each view id in a row's map, applies that
		// id's ViewSetting to the matching view.
		MySimpleAdapter adapter = new MySimpleAdapter(activity, data, R.layout.list_station);

		LinearLayout parent = new LinearLayout(activity);
		View view = adapter.getView(0, null, parent);
		assertEquals("Station", ((TextView) view.findViewById(R.id.text_name)).getText().toString());
		assertEquals(View.GONE, view.findViewById(R.id.text_address).getVisibility());
		assertEquals("kept", view.findViewById(R.id.text_address).getTag());
		view.findViewById(R.id.text_name).performClick();
		assertEquals(1, clicked.size());
		// The adapter's own row comes back as the same view, while a plain TextView without the
		// adapter's tag is not reused and a new row is inflated.
		assertSame(view, adapter.getView(0, view, parent));
		assertFalse(view == adapter.getView(0, new TextView(activity), parent));

		MySimpleAdapter.ViewSetting image = new MySimpleAdapter.ViewSetting();
		image.setImageResource(R.drawable.marker_station);
		ImageView icon = new ImageView(activity);
		icon.setId(R.id.text_name);
		LinearLayout imageRow = new LinearLayout(activity);
		imageRow.addView(icon);
		// A tag keyed by the layout id makes this hand-built row pass the reuse check, so the
		// image setting reaches its ImageView.
		imageRow.setTag(R.layout.list_station, new Object());
		row.put(R.id.text_name, image);
		adapter.getView(0, imageRow, parent);
		// The drawable was created from marker_station, so setImageResource reached the ImageView
		// with id text_name.
		assertEquals(R.drawable.marker_station, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void progressDrawsItsBarOnceItHasASize() {
		HxProgress progress = new HxProgress(activity, null);
		progress.setPercent(40);
		Canvas before = new Canvas(Bitmap.createBitmap(300, 20, Bitmap.Config.ARGB_8888));
		progress.draw(before);
		// Before layout the view is zero-sized and draws no bar.
		assertEquals(0, shadowOf(before).getRoundRectPaintHistoryCount());
		progress.layout(0, 0, 300, 20);
		Canvas after = new Canvas(Bitmap.createBitmap(300, 20, Bitmap.Config.ARGB_8888));
		progress.draw(after);
		// 40 percent of a width of 300 gives a bar 120 wide.
		assertEquals(120, shadowOf(after).getLastDrawnRoundRect().rect.width(), 0);
	}
}
