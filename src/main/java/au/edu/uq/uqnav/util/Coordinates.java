/*
 * Converts between the maps library's GeoPoint, stored as integer microdegrees, Android Location
 * in decimal degrees and the app's UqLocation. computeBounds produces a map under four fixed keys
 * that computeCenter reads back, so the two must agree on those keys.
 */
package au.edu.uq.uqnav.util;

import android.location.Location;

import au.edu.uq.uqnav.UqLocation;

import com.google.android.maps.GeoPoint;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Conversions between microdegree GeoPoints, Locations and UqLocations.
 */
public class Coordinates {

	public static GeoPoint toGeoPoint(double latitude, double longitude) {
		// Scales by a million and rounds to the nearest microdegree, so -27.4975 becomes -27497500
		// even when the product lands a hair short of a whole number.
		return new GeoPoint((int) Math.round(latitude * 1E6), (int) Math.round(longitude * 1E6));
	}

	public static Location toLocation(GeoPoint point) {
		if (point == null) return null;
		Location location = new Location("UQnav");
		location.setLatitude(point.getLatitudeE6() / 1E6);
		location.setLongitude(point.getLongitudeE6() / 1E6);
		return location;
	}

	public static UqLocation toUqLocation(Location location) {
		UqLocation uqLocation = new UqLocation();
		uqLocation.setLatitude(location.getLatitude());
		uqLocation.setLongitude(location.getLongitude());
		return uqLocation;
	}

	public static boolean isValid(GeoPoint point) {
		// Only range checks in microdegrees, covering both signs through abs; the point 0,0
		// passes.
		return point != null && Math.abs(point.getLatitudeE6()) <= 90E6
				&& Math.abs(point.getLongitudeE6()) <= 180E6;
	}

	/**
	 * The bounding box of the locations, keyed minLat, maxLat, minLong and maxLong; all 0 for none.
	 */
	public static Map<String, Double> computeBounds(List<UqLocation> locations) {
		double minLat = 0, maxLat = 0, minLong = 0, maxLong = 0;
		for (int i = 0; i < locations.size(); i++) {
			UqLocation location = locations.get(i);
			// The i == 0 tests seed each extreme from the first location, so negative latitudes
			// are not held back by the starting 0.
			if (i == 0 || location.getLatitude() < minLat) minLat = location.getLatitude();
			if (i == 0 || location.getLatitude() > maxLat) maxLat = location.getLatitude();
			if (i == 0 || location.getLongitude() < minLong) minLong = location.getLongitude();
			if (i == 0 || location.getLongitude() > maxLong) maxLong = location.getLongitude();
		}
		Map<String, Double> bounds = new HashMap<String, Double>();
		bounds.put("minLat", minLat);
		bounds.put("maxLat", maxLat);
		bounds.put("minLong", minLong);
		bounds.put("maxLong", maxLong);
		return bounds;
	}

	/**
	 * Takes the midpoint of each axis, e.g. latitudes -27.50 and -27.49 give -27.495, which
	 * toGeoPoint then rounds to microdegrees.
	 */
	public static GeoPoint computeCenter(Map<String, Double> bounds) {
		return toGeoPoint((bounds.get("minLat") + bounds.get("maxLat")) / 2,
				(bounds.get("minLong") + bounds.get("maxLong")) / 2);
	}
}
