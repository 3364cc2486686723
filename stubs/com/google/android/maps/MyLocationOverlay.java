// Stand-in for the maps library's MyLocationOverlay: follows the LocationManager's GPS and network
// providers, keeps the last fix and draws it as a dot.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

public class MyLocationOverlay extends Overlay implements LocationListener {
	private final LocationManager locationManager;
	private final MapView mapView;
	private Location lastFix;
	private Runnable firstFixTask;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.mapView = mapView;
	}

	public boolean enableMyLocation() {
		boolean enabled = false;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			try {
				locationManager.requestLocationUpdates(provider, 1000, 0, this, Looper.getMainLooper());
				enabled = true;
			} catch (RuntimeException e) {
				// The provider is missing or not permitted.
			}
		}
		return enabled;
	}

	public void disableMyLocation() {
		locationManager.removeUpdates(this);
	}

	public void runOnFirstFix(Runnable task) {
		if (lastFix != null) {
			task.run();
		} else {
			// Only one task is held, so a later call drops an earlier one still waiting; the
			// library queues each runnable.
			firstFixTask = task;
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		lastFix = location;
		if (firstFixTask != null) {
			Runnable task = firstFixTask;
			firstFixTask = null;
			task.run();
		}
		mapView.postInvalidate();
	}

	public Location getLastFix() {
		return lastFix;
	}

	public GeoPoint getMyLocation() {
		return lastFix == null ? null : new GeoPoint((int) Math.round(lastFix.getLatitude() * 1E6),
				(int) Math.round(lastFix.getLongitude() * 1E6));
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (!shadow && lastFix != null) {
			drawMyLocation(canvas, mapView, lastFix, getMyLocation(), lastFix.getTime());
		}
	}

	protected void drawMyLocation(Canvas canvas, MapView mapView, Location location, GeoPoint point, long when) {
		Point pixels = mapView.getProjection().toPixels(point, null);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xff1e88e5);
		// Only a fixed-size dot; the library also draws a circle for the fix's accuracy.
		canvas.drawCircle(pixels.x, pixels.y, 12, paint);
	}
}
