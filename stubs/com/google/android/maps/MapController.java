// Stand-in for the maps library's MapController: moves and zooms its MapView at once.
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

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public int setZoom(int zoom) {
		mapView.zoom = Math.max(1, Math.min(MapView.MAX_ZOOM, zoom));
		mapView.invalidate();
		return mapView.zoom;
	}

	/** Zooms in as far as a span of the given microdegrees still fits in the view. */
	public void zoomToSpan(int latitudeSpanE6, int longitudeSpanE6) {
		int zoom = MapView.MAX_ZOOM;
		while (zoom > 1) {
			double width = Projection.worldSize(zoom) * longitudeSpanE6 / 360E6;
			double height = Projection.worldSize(zoom) * latitudeSpanE6 / 180E6;
			if (width <= mapView.viewWidth() && height <= mapView.viewHeight()) break;
			zoom--;
		}
		setZoom(zoom);
	}
}
