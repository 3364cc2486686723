// Stand-in for the maps library's Projection: Web Mercator pixels around the map's centre.
package com.google.android.maps;

import android.graphics.Point;

/**
 * A class in this stub; the library's Projection is an interface.
 */
public class Projection {
	private final double centerX;
	private final double centerY;
	private final int zoom;
	private final int width;
	private final int height;

	Projection(GeoPoint center, int zoom, int width, int height) {
		this.zoom = zoom;
		this.width = width;
		this.height = height;
		this.centerX = worldX(center);
		this.centerY = worldY(center);
	}

	/** The width of the whole world in pixels at a zoom level. */
	static double worldSize(int zoom) {
		return 256.0 * (1 << zoom);
	}

	double worldSize() {
		return worldSize(zoom);
	}

	private double worldX(GeoPoint point) {
		return (point.getLongitudeE6() / 1E6 + 180) / 360 * worldSize();
	}

	private double worldY(GeoPoint point) {
		double sin = Math.sin(Math.toRadians(point.getLatitudeE6() / 1E6));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
	}

	public Point toPixels(GeoPoint point, Point out) {
		if (out == null) out = new Point();
		out.x = (int) Math.round(worldX(point) - centerX + width / 2.0);
		out.y = (int) Math.round(worldY(point) - centerY + height / 2.0);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		double worldX = centerX + x - width / 2.0;
		double worldY = centerY + y - height / 2.0;
		double longitude = worldX / worldSize() * 360 - 180;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY / worldSize()))));
		return new GeoPoint((int) Math.round(latitude * 1E6), (int) Math.round(longitude * 1E6));
	}

	/** Pixels that a distance in meters covers at the equator at this zoom. */
	public float metersToEquatorPixels(float meters) {
		return (float) (meters * worldSize() / 40075016.686);
	}
}
