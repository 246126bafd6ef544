/*
 * Stand-in for Google Maps v1: moves and zooms its MapView.
 */
package com.google.android.maps;

public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
		mapView.invalidate();
	}

	public int setZoom(int zoomLevel) {
		mapView.zoom = Math.max(1, Math.min(MapView.MAX_ZOOM, zoomLevel));
		mapView.invalidate();
		return mapView.zoom;
	}

	/** Takes the largest zoom at which both spans fit the view. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int zoom = MapView.MAX_ZOOM;
		int width = Math.max(1, mapView.getWidth());
		int height = Math.max(1, mapView.getHeight());
		while (zoom > 1 && (MapView.pixelsPerDegree(zoom) * latSpanE6 / 1E6 > height
				|| MapView.pixelsPerDegree(zoom) * lonSpanE6 / 1E6 > width)) {
			zoom--;
		}
		setZoom(zoom);
	}
}
