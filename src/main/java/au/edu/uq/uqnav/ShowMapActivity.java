package au.edu.uq.uqnav;

import android.annotation.TargetApi;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import au.edu.uq.uqnav.util.StringUtils;
import au.edu.uq.uqnav.util.ToastUtils;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class ShowMapActivity extends com.google.android.maps.MapActivity implements
	SensorEventListener {
	
	private ShowMapCustomMapView			mapView;
	private List<com.google.android.maps.Overlay> 
											mapOverlays;
	private com.google.android.maps.MapController
											mapController;
	private EventMarkerOverlay				locationsOverlay;
	private RouteLine						destinationOverlay;
	private ArrayList<UqLocation>			locations;
	private com.google.android.maps.MyLocationOverlay 
											myLocationOverlay;
	private android.graphics.drawable.Drawable
											locationMarker;
	private Bitmap							directionMarker;
	
	private Paint							accuracyStrokePaint;
	private Paint							accuracyFillPaint;
	
	private android.hardware.GeomagneticField
											geomagneticField;
	private SimpleMarkerOverlay				parkingOverlay;
	private SimpleMarkerOverlay				motorcycleParkingOverlay;
	private SimpleMarkerOverlay				accessibleParkingOverlay;
	
	private GoogleAnalytics
											analyticsClient;		// GA client
	private Tracker 
											tracker;				// GA tracker
	
	private Intent							intent;
	private RelativeLayout					infoHeaderLayout;
	private LinearLayout					eventInfoLayout;
	private TextView						infoTitleText;
	private TextView						infoSubtitleText;
	private TextView						infoDetailText;
	private TextView						eventInfoText;
	private ImageView						infoIcon;

	private RelativeLayout					gpsStatusLayout;
	private TextView						gpsStatusText;
	private TextView						gpsDotsText;
	
	private SettingsStore					settingsStore;
	private Handler							handler;
	private GpsFixWaitTask					gpsWaitTask;
	private PoorAccuracyTask				poorAccuracyTask;
	private boolean							fixAcquired = false;
	
	private RelativeLayout					wayfinderToggleLayout;
	private RelativeLayout					wayfinderArrowLayout;
	private LinearLayout					wayfinderBarLayout;
	private ImageView						wayfinderArrow;
	private ImageView						wayfinderRotatingArrow;
	private TextView						wayfinderDistanceText;
	private TextView						wayfinderToggleText;
	private TextView						wayfinderWalkingTimeText;
	private Bitmap							arrowBitmap;
	private Bitmap							rotatedArrowBitmap;
	private Bitmap							rotatingArrowBitmap;
	private float							arrowBearing;
	
	private Sensor							accelerometer;
	private Sensor							magnetometer;

	private float							headingOffset = 0;
	
	private float[]							gravity;
	private float[]							smoothedOrientation;
	private float[]							geomagnetic;
	
	private SensorManager 					sensorManager;
	
	private boolean							shaking = false;
	private SensorManager					shakeSensorManager;
	
	private double							shakeForce;
	private double							accelMagnitude;
	private double 							lastAccelMagnitude;
	
	private long 							shakeStartTime;
	private long 							lastShakeTime;

	private int 							screenWidth;				// Screen info
	private int 							screenHeight;
	private int 							screenDensity;
	
	private List<UqEvent>					events;

	/******************************************************************************************************
	 *
	 * Sensor event handler - accelerometer
	 * 
	 ******************************************************************************************************/
	private final SensorEventListener shakeListener = new SensorEventListener() {
		public void onAccuracyChanged(Sensor sensor, int accuracy) {}
		public void onSensorChanged(SensorEvent event) {
			if (isShakeGestureEnabled()) {
				detectShake(event);
			}
		}
	};

	/******************************************************************************************************
	 * 
	 * Reads screen dimensions and stores them in member variables.
	 * 
	 */
	private void readScreenMetrics() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		screenDensity = metrics.densityDpi;
		Log.d("myLog", String.format("Screen Width:=%d  |  Screen Height:=%d  |  Screen Density:=%d", screenWidth, screenHeight, screenDensity));
	}
	
	/******************************************************************************************************
	 * 
	 * When the location is initialized, creates the custom location overlay which draws the
	 * direction marker on the map, or updates the Wayfinder arrow while Wayfinder is active.
	 * 
	 */
	private void initLocationOverlay() {
		
		if (isLocationReady()) {
			// A new overlay starts a new fix cycle, so the first good fix is treated as new again
			// by tryAcquireFix.
			resetFixAcquired();
			myLocationOverlay = new MyLocationOverlay(this, mapView) {
				
				@Override
				protected void drawMyLocation(Canvas canvas, MapView mapView, Location location,
						GeoPoint geoPoint, long when) {
					// While Wayfinder is active the map marker is not drawn; each location redraw
					// instead updates the Wayfinder arrow, or leaves Wayfinder if the fix is no
					// longer reliable.
					if (isWayfinderActive()) {
						handleWayfinderTap();
					} else {
						// The custom direction marker replaces the standard dot only for a fix
						// within 300 m or a reliable one; otherwise the overlay draws its default
						// marker.
						if (hasGoodFix() || isReliableFix()) {
							Point canvasLocation = mapView.getProjection().toPixels(geoPoint, null);
							// Converts the accuracy radius in meters to pixels at the current zoom
							// so the circle matches the map scale.
							int accuracyRadiusPx = (int) mapView.getProjection().metersToEquatorPixels(getFixAccuracy());

							// The accuracy circle is skipped while it would be hidden under the
							// marker, i.e. when its radius is not larger than the marker bitmap
							// height.
							if (accuracyRadiusPx > directionMarker.getHeight()) {
								canvas.drawCircle(canvasLocation.x, canvasLocation.y,
										accuracyRadiusPx, accuracyStrokePaint);
								canvas.drawCircle(canvasLocation.x, canvasLocation.y,
										accuracyRadiusPx, accuracyFillPaint);
							}
							final Matrix mat = new Matrix();
							mat.preRotate(getAdjustedBearing());
							// The rotated bitmap is larger than the original when rotated by a
							// non-right angle, so the drawing offset below uses its own width and
							// height to keep the marker centred on the fix.
							rotatedArrowBitmap = Bitmap.createBitmap(directionMarker, 0, 0,
									directionMarker.getWidth(), directionMarker.getHeight(), mat, true);
							canvas.drawBitmap(rotatedArrowBitmap,
									canvasLocation.x - rotatedArrowBitmap.getWidth() / 2,
									canvasLocation.y - rotatedArrowBitmap.getHeight() / 2, null);
							// Requests another frame so the marker keeps following heading changes
							// even without a new location.
							mapView.postInvalidate();
						} else {
							super.drawMyLocation(canvas, mapView, location, geoPoint, when);
						}
						updateRotatingArrow();
					}
				}
				
				@Override
				public void onLocationChanged(Location location) {
					Location previousFix = getLastFix();
					super.onLocationChanged(location);
					updateGeomagneticField(location, previousFix);
				}
			};
			myLocationOverlay.enableMyLocation();
			// The map is fitted once when the first fix arrives, so the user's position can join
			// the displayed locations.
			myLocationOverlay.runOnFirstFix(new Runnable() {
				public void run() {
					fitMapToLocations(locations);
				}
			});
		}
	}
	
	/******************************************************************************************************
	 * 
	 * Adds/updates a custom location overlay.
	 * 
	 */
	private void addLocationsOverlay() {
		
		// The overlay is filled only once; later calls just move it to the end of the overlay list
		// so it draws above the layers added before it.
		if (locationsOverlay.size() == 0) {
			populateLocationsOverlay();
		}
		if (mapOverlays.contains(locationsOverlay)) {
			this.mapOverlays.remove(locationsOverlay);
		}
		this.mapOverlays.add(locationsOverlay);
		mapView.invalidate();
	}
	
	/******************************************************************************************************
	 * 
	 * Adds corresponding LocatedItem objects to the custom location overlay.
	 * 
	 */
	private void populateLocationsOverlay() {
		
		locations = new ArrayList<UqLocation>();
		Intent intent = getIntent();
		
		if (isViewIntent()) {
			handleUri(intent.getData().toString());
		} else {
			// Non-VIEW starts must carry the "location_ids" extra; each id may expand to several
			// database locations.
			ArrayList<Integer> locationIds = getIntent().getExtras().getIntegerArrayList("location_ids");
			for (Integer id : locationIds) {
				locations.addAll(CampusDatabase.getInstance(this).queryLocationsById(id));
			}
		}
		for (UqLocation loc : locations) {
			LocatedItem locatedItem;
			if (loc.hasBuildingNumber()) {
				locatedItem = new LocatedItem(loc.toGeoPoint(), loc.getLocationTitle(), this.getString(
						R.string.bld_str) + " "	+ loc.getDynamicAttribute(), loc.getId(), loc.getCampusId());
			} else {
				locatedItem = new LocatedItem(loc.toGeoPoint(), loc.getLocationTitle(), null, loc.getId(), loc.getCampusId());
			}
			locationsOverlay.addItem(locatedItem);
			// With exactly one location it is selected straight away so its info header and route
			// can show without a tap.
			if (locations.size() == 1) {
				locationsOverlay.setSelectedItem(locatedItem);
			}
		}
		locationsOverlay.refresh();
	}
	
	/******************************************************************************************************
	 * 
	 * Returns the number of locations displayed by this Activity.
	 * 
	 */
	private int getLocationCount() {
		return locations != null ? locations.size() : 0;
	}
	
	/******************************************************************************************************
	 * 
	 * Returns true if a location has been selected (tapped) in this Activity.
	 * 
	 * @return Boolean	Location selection flag.
	 */
	private boolean hasSelectedLocation() {
		return locationsOverlay.getSelectedItem() != null;
	}
	
	/******************************************************************************************************
	 * 
	 * Returns the coordinates of the currently selected location, if there is one.
	 * 
	 * @return GeoPoint	Location coordinates.
	 */
	private GeoPoint getSelectedPoint() {
		if (hasSelectedLocation()) {
			return locationsOverlay.getSelectedItem().getPoint();
		}
		else {
			return null;
		}
	}
	
	/******************************************************************************************************
	 * 
	 * Returns an android Location object for the currently selected location, if there is one.
	 * 
	 * @return Location object of the selected location.
	 */
	private Location getSelectedLocation() {
		return hasSelectedLocation() ?
				au.edu.uq.uqnav.util.Coordinates.toLocation(locationsOverlay.getSelectedItem().getPoint()) : null;
	}

	/******************************************************************************************************
	 * 
	 * Returns the title of the currently selected location, if any. Otherwise returns empty string.
	 * 
	 * @return String Location title.
	 */
	private String getSelectedTitle() {
		return hasSelectedLocation() ? locationsOverlay.getSelectedItem().getTitle() : "";
	}
	
	/******************************************************************************************************
	 * 
	 * Returns the internal location ID of the currently selected location.
	 * 
	 * @return	Integer ID of the selected location.
	 */
	private Integer getSelectedId() {
		return hasSelectedLocation() ? locationsOverlay.getSelectedItem().getUqnavId() : null;
	}
	
	/******************************************************************************************************
	 * 
	 * Rebuilds the car parking overlay, which is shown only at zoom level 16 and above.
	 * 
	 */
	private void updateParkingOverlay() {
		
		// The old overlay is removed first so rebuilding on a zoom change never leaves two copies
		// on the map.
		if (mapOverlays.contains(parkingOverlay)) {
			mapOverlays.remove(parkingOverlay);
		}
		// Parking markers appear only from zoom 16, with larger 55 px icons from zoom 18 and 32 px
		// icons below that.
		if (mapView.getZoomLevel() >= 16) {
			List<Integer> markerIds = CampusDatabase.getInstance(this)
					.getLocationIdsByType(12, "%Parking");
			List<UqLocation> markerLocs = new ArrayList<UqLocation>();
			for (Integer id : markerIds) {
				markerLocs.addAll(CampusDatabase.getInstance(this).queryLocationsById(id));
			}
			Drawable marker = getResources().getDrawable(R.drawable.icon_parking_general);
			if (mapView.getZoomLevel() >= 18) {
				parkingOverlay = new SimpleMarkerOverlay(scaleDrawable(marker, 55), this, this);
			} else {
				parkingOverlay = new SimpleMarkerOverlay(scaleDrawable(marker, 32), this, this);
			}
			addMarkers(markerLocs, parkingOverlay);
		}
	}
	
	/******************************************************************************************************
	 * 
	 * Rebuilds the motorcycle parking overlay, which is shown only at zoom level 16 and above.
	 * 
	 */
	private void updateMotorcycleOverlay() {

		if (mapOverlays.contains(motorcycleParkingOverlay)) {
			mapOverlays.remove(motorcycleParkingOverlay);
		}
		if (mapView.getZoomLevel() >= 16) {
			List<UqLocation> markerLocs = CampusDatabase.getInstance(this).getLocationsByTitle(
				"Motorcycle Parking", CampusDatabase.getInstance(this).getCurrentCampusId());
			Drawable marker = getResources().getDrawable(R.drawable.icon_parking_motorbike);
			if (mapView.getZoomLevel() >= 18) {
				motorcycleParkingOverlay = new SimpleMarkerOverlay(scaleDrawable(marker, 55), this, this);
			} else {
				motorcycleParkingOverlay = new SimpleMarkerOverlay(scaleDrawable(marker, 32), this, this);
			}
			addMarkers(markerLocs, motorcycleParkingOverlay);
		}
	}
	
	/******************************************************************************************************
	 * 
	 * Rebuilds the disabled parking overlay, which is shown only at zoom level 16 and above.
	 * 
	 */
	private void updateAccessibleOverlay() {

		if (mapOverlays.contains(accessibleParkingOverlay)) {
			mapOverlays.remove(accessibleParkingOverlay);
		}
		if (mapView.getZoomLevel() >= 16) {
			List<UqLocation> markerLocs = CampusDatabase.getInstance(this).getLocationsByTitle(
				"Accessible Parking", CampusDatabase.getInstance(this).getCurrentCampusId());
			Drawable marker = getResources().getDrawable(R.drawable.icon_parking_disabled);
			if (mapView.getZoomLevel() >= 18) {
				accessibleParkingOverlay = new SimpleMarkerOverlay(scaleDrawable(marker, 55), this, this);
			} else {
				accessibleParkingOverlay = new SimpleMarkerOverlay(scaleDrawable(marker, 32), this, this);
			}
			addMarkers(markerLocs, accessibleParkingOverlay);
		}
	}
	
	/******************************************************************************************************
	 * 
	 * Toggles the visibility of the destination overlay if the current location and destination are known.
	 * 
	 */
	private void updateDestinationOverlay() {
		
		removeDestinationOverlay();
		// A route is drawn only with a usable fix, a selected place and the user near the campus.
		if (hasUsableFix() && hasSelectedLocation() && isWithinRange()) {
			destinationOverlay = new RouteLine();
			destinationOverlay.setStart(getMyLocationPoint());
			destinationOverlay.setEnd(getSelectedPoint());
			if (mapOverlays.contains(locationsOverlay)) {
				// The route line is inserted just before the locations overlay so it is drawn
				// underneath the markers. It is not added when the locations overlay is missing
				// from the map.
				mapOverlays.add(mapOverlays.indexOf(locationsOverlay), destinationOverlay);
			}
		}
	}
	
	/******************************************************************************************************
	 * 
	 * Removes the destination overlay if it is currently in the map.
	 * 
	 */
	private void removeDestinationOverlay() {
		
		if (mapOverlays.contains(destinationOverlay))
			mapOverlays.remove(destinationOverlay);
	}
	
	/******************************************************************************************************
	 * 
	 * Assigns the layout elements used to display info on selected locations and creates a listener
	 * for when the info header is tapped.
	 * 
	 */
	private void findInfoHeaderViews() {
		
		infoHeaderLayout = (RelativeLayout) findViewById(R.id.show_map_info_header_bar_layout);
		infoTitleText = (TextView) findViewById(R.id.show_map_info_header_bar_textview1);
		infoIcon = (ImageView) findViewById(R.id.show_map_info_header_bar_icon);
		
		// The event text views exist only for "show" URIs; the event info code must only run in
		// that case.
		if (isViewIntent() && isShowUri()) {
			eventInfoLayout = (LinearLayout) findViewById(R.id.show_map_info_header_bar_event_info_layout);
			infoSubtitleText = (TextView) findViewById(R.id.show_map_info_header_bar_textview2);
			infoDetailText = (TextView) findViewById(R.id.show_map_info_header_bar_textview3);
			eventInfoText = (TextView) findViewById(R.id.show_map_info_header_bar_event_info_textview);
		}
		
		infoIcon.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// For event URIs the icon toggles the description panel, which stays closed when
				// there is no description; for other starts it opens location details.
				if (isViewIntent() && isShowUri()) {
					if (isEventInfoVisible()) {
						setEventInfoVisible(false);
					} else {
						UqEvent event = getSelectedEvent();
						if (StringUtils.isEmpty(event.getInfo())) {
							setEventInfoVisible(false);
						} else {
							setEventInfoVisible(true);
							setEventInfoText(event.getInfo());
						}
					}
				} else {
					openLocationDetails(); 
				}
			}
		});
	}
	
	private void updateInfoHeader() {
		
		if (hasSelectedLocation() && !isInfoHeaderVisible()) {
			setInfoHeaderVisible(true);
		}
		if (isInfoHeaderVisible()) {
			if (isViewIntent() && isShowUri()) {
				showEventInfo(getSelectedEvent());
			} else {
				infoTitleText.setText(getSelectedTitle());
			}
		}
	}
	
	private UqEvent getSelectedEvent() {
		
		// Events with a database id are matched by id; events with id -1 are matched by their
		// location name against the selected title.
		return (getSelectedId() != -1) ? findEventById(getSelectedId()) :
			findEventByTitle(getSelectedTitle());
	}
	
	/******************************************************************************************************
	 * 
	 * Starts a LocationDetailsActivity instance based on the currently selected location.
	 * 
	 */
	private void openLocationDetails() {
		
		Intent locationDetailsIntent = new Intent(this, LocationDetailsActivity.class);
		LocatedItem selectedMarker = locationsOverlay.getSelectedItem();
		HitBuilders.EventBuilder analyticsSelection = 
				new HitBuilders.EventBuilder().setCategory(this.getString(
				R.string.analytics_category_map)).setAction(this.getString(
				R.string.analytics_action_select)).setLabel(CampusDatabase.getInstance(this)
				.getLocationTitle(selectedMarker.getUqnavId()));
		tracker.send(analyticsSelection.build());
		// Location details are looked up by the selected marker's location id, as coord_id -1 says.
		locationDetailsIntent.putExtra("location_id", selectedMarker.getUqnavId());
		locationDetailsIntent.putExtra("coord_id", -1);
		startActivity(locationDetailsIntent);
	}

	private boolean isInfoHeaderVisible() {
		return infoHeaderLayout.getVisibility() == RelativeLayout.VISIBLE;
	}
	
	private boolean isEventInfoVisible() {
		return eventInfoLayout.getVisibility() == LinearLayout.VISIBLE;
	}
	
	private void findGpsStatusViews() {
		
		handler = new Handler();
		gpsStatusLayout = (RelativeLayout) findViewById(R.id.show_map_gps_statusbar_layout);
		gpsStatusText = (TextView) findViewById(R.id.show_map_gps_status_bar_textview);
		gpsDotsText = (TextView) findViewById(R.id.show_map_gps_status_bar_progress_dots_textview);
		
		setGpsBarVisible(true);
	}
	
	private boolean isGpsBarVisible() {
		return gpsStatusLayout.getVisibility() == RelativeLayout.VISIBLE;
	}
	
	private void startGpsWaitTask() {
		
		cancelGpsTasks();
		setGpsBarVisible(true);
		gpsWaitTask = new GpsFixWaitTask();
		gpsWaitTask.execute();
	}
	
	private void startPoorAccuracyTask() {
		
		cancelGpsTasks();
		setGpsBarVisible(true);
		poorAccuracyTask = new PoorAccuracyTask();
		poorAccuracyTask.execute();
	}
	
	private boolean isGpsWaitTaskRunning() {
		
		return (gpsWaitTask != null && gpsWaitTask.getStatus() == AsyncTask.Status.RUNNING);
	}
	
	/******************************************************************************************************
	 * 
	 * Takes a bitmap and a float value and creates a rotated copy of the bitmap.
	 *  
	 * @param original	Bitmap to rotate.
	 * @param degrees	Float degree to rotate the bitmap by.
	 * @return			Rotated Bitmap object.
	 */
	public static Bitmap rotateBitmap(Bitmap original, float degrees) {
		
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
	}
	
	/******************************************************************************************************
	 * 
	 * Scales the bitmap of a drawable to a square of the given size.
	 * 
	 * @param input		Drawable resource to be scaled.
	 * @param size		Integer value of the drawable size in pixels.
	 * @return			Drawable object containing a scaled bitmap object.
	 */
	private Drawable scaleDrawable(Drawable input, int size) {
		
		// Works only with bitmap drawables; the icon is stretched to a square, ignoring its aspect
		// ratio.
		Bitmap bitmap = ((BitmapDrawable) input).getBitmap();
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, size, size, false);
		return new BitmapDrawable(scaledBitmap);
	}
	
	/******************************************************************************************************
	 * 
	 * Finds and returns a UqEvent object matching the specified ID.
	 * 
	 * @param eventId	Integer value of the event ID to search for.
	 * @return			The UqEvent object matching eventId.
	 * @see				UqEvent UqEvent
	 */
	private UqEvent findEventById(Integer eventId) {
		
		for (UqEvent event : events) {
			if (event.getId() == eventId) {
				return event;
			}
		}
		return null;
	}
	
	/******************************************************************************************************
	 * 
	 * Takes a raw distance float value and returns it as a formatted string.
	 * 
	 * @param meters 	Raw distance value in meters.
	 * @return			Formatted distance string.
	 */
	private String formatDistance(float meters) {
		
		// From 1000 m on the distance shows in kilometres with one decimal, e.g. 1234 gives
		// "1.2km"; shorter ones in whole meters.
		return (meters >= 1000) ? String.format("%.1fkm", meters / 1000) :
			String.format("%dm", Math.round(meters));
	}
	
	/******************************************************************************************************
	 * 
	 * Creates the UqLocation items for the given events: events with an ID of -1 get a location
	 * built from the coordinates and name provided with the event, all others get the database
	 * locations matching the event ID.
	 * 
	 * @param events		UqEvent objects to generate the location array from.
	 * @return				ArrayList object containing UqLocation items.
	 */
	private ArrayList<UqLocation> collectLocations(List<UqEvent> events) {
		
		ArrayList<UqLocation> locationRecords = new ArrayList<UqLocation>();
		for (UqEvent event : events) {
			// An id of -1 marks an event with its own coordinates and place name rather than a
			// database location.
			if (event.getId() == -1) {
				locationRecords.add(toLocationRecord(event));
			} else {
				locationRecords.addAll(CampusDatabase.getInstance(this)
						.queryLocationsById(event.getId()));
			}
		}
		return locationRecords;
	}
	
	/******************************************************************************************************
	 * 
	 * Parses the given JSONArray object and creates a list of UqEvent objects from it.
	 * 
	 * @param rawEvents		JSONArray object to be parsed to UqEvent objects.
	 * @return				List object containing the corresponding UqEvent objects.
	 * @see					UqEvent UqEvent
	 */
	private List<UqEvent> parseEvents(JSONArray rawEvents) {
		
		List<UqEvent> events = new ArrayList<UqEvent>();
		// A null array yields an empty list; items that fail to parse or give null are skipped, so
		// the result can be shorter than the input.
		if (rawEvents != null) {
			events = new ArrayList<UqEvent>();
			for (int i = 0; i < rawEvents.length(); i++) {
				try {
					UqEvent event = UqEvent.fromJson(this, rawEvents.getJSONObject(i));
					if (event != null)
						events.add(event);
				} catch (JSONException e) {
					Log.e("myLog", String.format("WARNING!! Error parsing JSON event item data %s", e.toString()));
				}
			}
		}
		return events;
	}
	
	/******************************************************************************************************
	 * 
	 * Takes a JSONObject and a key specifying an array attribute to retrieve, and tries to fetch the
	 * array with the specified key from the object. If an error occurs, it logs it and returns null.
	 * Otherwise the retrieved JSONArray is returned.
	 * 
	 * @param jsonObject	JSONObject to retrieve the attribute from.
	 * @param key			String key name of the array attribute to retrieve.
	 * @return				The retrieved JSONArray object from the JSONObject specified. Null in case
	 * 						of error.
	 */
	private JSONArray getJsonArray(JSONObject jsonObject, String key) {
		
		JSONArray jsonArray = null;
		if (jsonObject != null) {
			try {
				jsonArray = jsonObject.getJSONArray(key);
			} catch (JSONException e) {
				Log.e("myLog", String.format("WARNING!! Error parsing JSON %s data %s", key, e.toString()));
			}
		}
		return jsonArray;
	}
	
	/******************************************************************************************************
	 * 
	 * Detects a shake gesture from the change of the accelerometer magnitude and toggles the
	 * satellite view when a shake starts.
	 * 
	 * @param event		SensorEvent object containing the current accelerometer values.
	 */
	private void detectShake(SensorEvent event) {
		
		float gravityValue = 5.0f;
		lastAccelMagnitude = accelMagnitude;
		accelMagnitude = Math.sqrt(
			Math.pow(event.values[0], 2) +
			Math.pow(event.values[1], 2) +
			Math.pow(event.values[2], 2));
		// High-pass style shake measure: 90% of the previous force is kept and the change in
		// magnitude since the last reading is added, so a steady pull like gravity decays towards
		// zero while sudden jolts build it up. The absolute value keeps it non-negative for the
		// threshold checks below.
		shakeForce = (shakeForce * 0.9f) + accelMagnitude - lastAccelMagnitude;
		shakeForce = Math.abs(shakeForce);
		// A shake starts only when the force exceeds 12 (5.0 * 2.4) and more than 1000 ms have
		// passed since the last shake ended, so one physical shake cannot toggle the satellite
		// view twice.
		if (!shaking && shakeForce > gravityValue * 2.4f && elapsedSince(lastShakeTime) > 1000) {
			shaking = true;
			shakeStartTime = System.currentTimeMillis();
			toggleSatelliteView();
		} else if (shaking && (shakeForce < gravityValue || elapsedSince(shakeStartTime) > 600)) {
			shaking = false;
			lastShakeTime = System.currentTimeMillis();
		}
	}
	
	/******************************************************************************************************
	 * 
	 * Updates the geomagnetic field used for compass readings with the given location object's values.
	 * 
	 * @param loc	Location object containing the values required for the GeomagneticField object's
	 * 				constructor.
	 * @param previousFix	The fix before this one, or null for the first.
	 */
	private void updateGeomagneticField(Location loc, Location previousFix) {
		
		// The field is rebuilt on every location update so the declination used by
		// getAdjustedBearing follows the current position and time.
		geomagneticField = new GeomagneticField(
			(float) loc.getLatitude(),
			(float) loc.getLongitude(),
			(float) loc.getAltitude(),
			System.currentTimeMillis());
		// The map is re-fitted only when the new fix is more precise than the previous one (a
		// smaller accuracy radius) and the auto zoom setting is on.
		boolean betterFix = previousFix != null && previousFix.getAccuracy() > loc.getAccuracy();
		if (betterFix) {
			if (isAutoZoomEnabled())
				fitMapToLocations(locations);
		}
		updateDestinationOverlay();
		// State 2 is a location update for the GPS bar and state 4 a new location for the
		// Wayfinder bar, matching the codes in handleGpsState and handleLocationState.
		handleGpsState(2);
		handleLocationState(4);
	}
	
	/******************************************************************************************************
	 * 
	 * Sets up the SearchView of the ActionBar menu on Honeycomb and above.
	 * 
	 * @param menu	ActionBar menu containing the search view set up.
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	private void setupSearchView(Menu menu) {
		
		// SearchView in the action bar only exists from Honeycomb on; older versions keep the
		// default search.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
			SearchView searchView = (SearchView)menu.findItem(R.id.options_menu_search).getActionView();
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
			searchView.setIconifiedByDefault(false);	
		}
	}
	
	/******************************************************************************************************
	 * 
	 * Shows event info header panel and updates the fields with current event, as well as
	 * associated location details.
	 * 
	 * @param event			The UqEvent object to be used for display fields generation.
	 */
	private void showEventInfo(UqEvent event) {
		
		if (StringUtils.isEmpty(event.getTitle())) {
			setInfoTitle("No Event Title Provided");
		} else {
			setInfoTitle(event.getTitle());
		}
		if (StringUtils.isEmpty(event.getLocationTitle())) {
			if (StringUtils.isEmpty(getSelectedTitle())) {
				setInfoSubtitleVisible(false);
			} else {
				setInfoSubtitle(getSelectedTitle());
			}
		} else {
			setInfoSubtitle(event.getLocationTitle());
		}
		if (StringUtils.isEmpty(event.getStartTime())) {
			setInfoDetailVisible(false);
		} else {
			setInfoDetail(buildEventTitle(event));
		}
		setEventInfoPanelVisible(false);
	}
	
	/******************************************************************************************************
	 * 
	 * Shows the event information panel header and adjusts the title typeface size depending
	 * on the length of the given text.
	 * 
	 * @param text	String containing the info panel title.
	 */
	private void setInfoTitle(String text) {
		
		if (!isInfoHeaderVisible()) {
			setInfoHeaderVisible(true);
		}
		infoTitleText.setText(text);
		infoTitleText.setTextSize(18f);
		// Longer titles get smaller text: 18 by default, 16 above 22 characters and 12 above 60.
		if (text.length() > 22) {
			infoTitleText.setTextSize(16f);
		}
		if (text.length() > 60) {
			infoTitleText.setTextSize(12f);
		}
	}
	
	/******************************************************************************************************
	 * 
	 * Updates the position and zoom level of the map display to include all currently displayed locations.
	 * 
	 * @param locationsList		ArrayList object of UqLocation items to check coordinates from.
	 */
	private void fitMapToLocations(ArrayList<UqLocation> locationsList) {
		
		List<UqLocation> mapLocations = new ArrayList<UqLocation>(locationsList);
		// The user's position is included in the fitted area only with a usable fix near the
		// campus, so a user far away does not shrink the map to a huge span.
		if (hasUsableFix() && isWithinRange()) {
			UqLocation myLocation = au.edu.uq.uqnav.util.Coordinates.toUqLocation(getLastFix());
			mapLocations.add(myLocation);
		}
		// A single point has no span to zoom to, so it is centred at a fixed zoom of 19.
		if (mapLocations.size() == 1) {
			mapController.setZoom(19);
			mapController.animateTo(mapLocations.get(0).toGeoPoint());
		} else {
			Map<String, Double> bounds = au.edu.uq.uqnav.util.Coordinates.computeBounds(mapLocations);
			// zoomToSpan takes microdegrees, hence the 1E6 factor; the 1.1 adds 10% margin so edge
			// markers are not cut off. E.g. a latitude span of 0.004 degrees becomes 4400.
			mapController.zoomToSpan((int) Math.round(Math.abs(bounds.get("maxLat")
					- bounds.get("minLat")) * 1.1 * 1E6),
					(int) Math.round(Math.abs(bounds.get("maxLong") - bounds.get("minLong"))
					* 1.1 * 1E6));
			mapController.animateTo(au.edu.uq.uqnav.util.Coordinates.computeCenter(bounds));
		}
	}

	/******************************************************************************************************
	 * 
	 * Adds one location marker for each given UqLocation object to the specified SimpleMarkerOverlay
	 * object. Then the marker overlay is added to the map.
	 *  
	 * @param uqLocations		List of UqLocation items to be displayed.
	 * @param markerOverlay		SimpleMarkerOverlay instance to which to add the item markers to.
	 */
	private void addMarkers(List<UqLocation> uqLocations, SimpleMarkerOverlay markerOverlay) {

		for (UqLocation loc : uqLocations) {
			LocatedItem item = loc.hasBuildingNumber()
				? new LocatedItem(loc.toGeoPoint(), loc.getLocationTitle(), this.getString(R.string.bld_str) + " " + loc.getDynamicAttribute(),
					loc.getId(), loc.getCampusId())
				: new LocatedItem(loc.toGeoPoint(), loc.getLocationTitle(), null, loc.getId(), loc.getCampusId());
			markerOverlay.addItem(item);
		}
		mapOverlays.add(markerOverlay);
		mapView.invalidate();
	}
	
	private void setInfoHeaderVisible(boolean visible) {
		
		if (visible) {
			if (!isInfoHeaderVisible()) {
				Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top);
				infoHeaderLayout.startAnimation(anim);
				infoHeaderLayout.setVisibility(View.VISIBLE);
				updateInfoHeader();
			}
		} else {
			if (isInfoHeaderVisible()) {
				Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_out_from_top);
				infoHeaderLayout.startAnimation(anim);
				infoHeaderLayout.setVisibility(View.GONE);
			}
		}
	}
	
	private boolean isPoorAccuracyTaskRunning() {
		
		return poorAccuracyTask != null && poorAccuracyTask.getStatus() == AsyncTask.Status.RUNNING;
	}
	
	/**
	 * Both tasks are stopped before a new one starts, so only one ever animates the dots text.
	 */
	private void cancelGpsTasks() {
		
		if (isGpsWaitTaskRunning()) {
			gpsWaitTask.cancel(true);
			gpsDotsText.setText("");
		}
		if (isPoorAccuracyTaskRunning()) {
			poorAccuracyTask.cancel(true);
			gpsDotsText.setText("");
		}
	}
	
	private void initWayfinderViews() {
		
		arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wayfinder_arrow);
		rotatingArrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wayfinder_bar_rotating_arrow);
		wayfinderBarLayout = (LinearLayout) findViewById(R.id.show_map_wayfinder_bar_layout);
		wayfinderArrowLayout = (RelativeLayout) findViewById(R.id.show_map_wayfinder_arrow_layout);
		wayfinderToggleLayout = (RelativeLayout) findViewById(R.id.show_map_wayfinder_toggle_button_layout);
		wayfinderArrow = (ImageView) findViewById(R.id.show_map_wayfinder_arrow);
		wayfinderRotatingArrow = (ImageView) findViewById(R.id.show_map_wayfinder_bar_rotating_arrow);
		wayfinderDistanceText = (TextView) findViewById(R.id.show_map_wayfinder_distance_text);
		wayfinderWalkingTimeText = (TextView) findViewById(R.id.show_map_wayfinder_walking_time_text1);
		wayfinderToggleText = (TextView) findViewById(R.id.show_map_wayfinder_toggle_button_text1);
		
		wayfinderToggleLayout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// Leaving Wayfinder is always allowed; entering it needs a reliable fix, else the
				// accuracy toast explains why.
				if (isWayfinderActive()) {
					toggleWayfinderMode();
				} else if (isReliableFix()) {
					toggleWayfinderMode();
				} else {
					showPoorAccuracyToast();
				}
			}
		});
	}
	
	private boolean isWayfinderBarVisible() {
		return wayfinderBarLayout.getVisibility() == LinearLayout.VISIBLE;
	}
	
	private boolean canShowWayfinderBar() {
		return isWayfinderBarVisible() && hasUsableFix() && hasSelectedLocation();
	}
	
	private boolean isWayfinderArrowVisible() {
		return wayfinderRotatingArrow.getVisibility() == ImageView.VISIBLE;
	}
	
	private void refreshWayfinderBar() {
		
		Log.d("myLog", "updateWayfinderBar -> Started");
		setWayfinderBarVisible(true);
		if (isWayfinderBarVisible() && au.edu.uq.uqnav.util.Coordinates.isValid(getMyLocationPoint()) &&
				au.edu.uq.uqnav.util.Coordinates.isValid(getSelectedPoint())) {
			float distance = distanceToSelected();
			if (hasGoodFix()) {
				wayfinderDistanceText.setTextColor(Color.parseColor("#000000"));
				wayfinderWalkingTimeText.setTextColor(Color.parseColor("#ffffff"));
				wayfinderDistanceText.setText(formatDistance(distance));
				wayfinderWalkingTimeText.setText(formatWalkingTime(distance));
			} else {
				wayfinderDistanceText.setTextColor(Color.parseColor("#b51122"));
				wayfinderWalkingTimeText.setTextColor(Color.parseColor("#b51122"));
				wayfinderDistanceText.setText(formatApproxDistance(distance));
				wayfinderWalkingTimeText.setText(formatWalkingTime(distance));
			}
			// While Wayfinder is active the toggle button shows "Map", so its label is only reset
			// here when inactive.
			if (!isWayfinderActive()) {
				if (isReliableFix()) {
					if (isDestinationMode()) {
						wayfinderToggleText.setText("Destination");
					} else {
						wayfinderToggleText.setText("Wayfinder");
					}
					wayfinderToggleLayout.setBackgroundResource(R.drawable.wayfinder_bar_button_background);
					wayfinderRotatingArrow.setVisibility(ImageView.VISIBLE);
				} else {
					// An unreliable fix shows an animated finding-GPS background; the background
					// must be an AnimationDrawable for the cast below.
					wayfinderToggleText.setText("Inaccurate");
					wayfinderToggleLayout.setBackgroundResource(R.drawable.wayfinder_button_icon_finding_gps_animation);
					wayfinderRotatingArrow.setVisibility(ImageView.GONE);
					AnimationDrawable progress = 
						(AnimationDrawable) wayfinderToggleLayout.getBackground();
					progress.start();
				}
			}
		}
	}
	
	private void updateRotatingArrow() {
		
		// Only runs while the rotating arrow is shown and the rotating-arrow setting is on;
		// getLastFix must then hold a fix, since bearingTo is called on it.
		if (isWayfinderArrowVisible() && hasSelectedLocation() && isDestinationMode()) {
			// The arrow points to the selected place relative to where the phone faces: the true
			// bearing to the target minus the device heading. E.g. target at 90 and heading 30
			// rotates the arrow by 60 degrees.
			arrowBearing = getLastFix().bearingTo(getSelectedLocation()) - getAdjustedBearing();
			rotatedArrowBitmap = rotateBitmap(rotatingArrowBitmap, arrowBearing);
			wayfinderRotatingArrow.setImageBitmap(rotatedArrowBitmap);
		}
	}
	
	/**
	 * Returns true only for the first fix within 300 m since the last reset; later fixes return
	 * false so the Wayfinder bar is opened automatically only once.
	 */
	private boolean tryAcquireFix() {
		
		if (!fixAcquired && hasGoodFix()) {
			fixAcquired = true;
			return true;
		}
		return false;
	}
	
	private void resetFixAcquired() {
		
		fixAcquired = false;
	}
	
	private void showPoorAccuracyToast() {
		
		String accuracy = formatAccuracy();
		ToastUtils.show(ShowMapActivity.this,
			String.format("Your current GPS accuracy (%s) is not enough at this distance from the selected location (%s).",
				accuracy, accuracy.equals(getString(R.string.gps_accuracy_unknown)) ? "?m" : formatDistance(distanceToSelected())),
			Toast.LENGTH_LONG);
	}
	
	private void toggleWayfinderMode() {
		if (isWayfinderActive()) {
			tracker.setScreenName(getString(R.string.analytics_screen_map));
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
			wayfinderToggleText.setText("Wayfinder");
			wayfinderToggleLayout.setBackgroundResource(R.drawable.wayfinder_button_icon_arrow);
			// The bar is partly transparent over the map and opaque in Wayfinder mode.
			wayfinderBarLayout.setBackgroundColor(0xcc222222);
			wayfinderArrowLayout.setClickable(false);
			wayfinderArrowLayout.setVisibility(RelativeLayout.GONE);
			wayfinderArrowLayout.invalidate();
			refreshWayfinderBar();
		} else {
			if (isViewIntent() && isShowUri()) {
				setEventInfoVisible(false);
			}
			tracker.setScreenName(getString(R.string.analytics_screen_wayfinder));
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
			wayfinderRotatingArrow.setVisibility(ImageView.GONE);
			wayfinderToggleText.setText("Map");
			wayfinderToggleLayout.setBackgroundResource(R.drawable.wayfinder_button_icon_map);
			wayfinderBarLayout.setBackgroundColor(0xff222222);
			wayfinderArrowLayout.setClickable(true);
			wayfinderArrowLayout.setVisibility(RelativeLayout.VISIBLE);
		}
	}
	
	private void handleWayfinderTap() {
		if (isWayfinderActive()) {
			// Wayfinder is left as soon as the fix becomes unreliable, and the user is told why.
			if (isReliableFix()) {
				updateWayfinderArrow();
			} else {
				toggleWayfinderMode();
				showPoorAccuracyToast();
			};
		}
	}
	
	private void updateWayfinderArrow() {
		
		if (isWayfinderActive() && hasSelectedLocation()) {
			// Same bearing rule as the rotating bar arrow, applied to the full-screen Wayfinder
			// arrow.
			arrowBearing = getLastFix().bearingTo(getSelectedLocation()) - getAdjustedBearing();
			rotatedArrowBitmap = rotateBitmap(arrowBitmap, arrowBearing);
			wayfinderArrow.setImageBitmap(rotatedArrowBitmap);
		}
	}
	
	/**
	 * A GPS fix always counts as reliable. A network fix counts only if its accuracy radius is
	 * below half the distance to the selected place, e.g. 150 m error is enough for a target 400 m
	 * away, or below 300 m when nothing is selected. Other providers never count.
	 */
	private boolean isReliableFix() {
		
		if (hasUsableFix()) {
			String provider = myLocationOverlay.getLastFix().getProvider().toLowerCase();
			if (provider.equals(LocationManager.GPS_PROVIDER)) {
				return true;
			// Allow higher inaccuracy in case of network location
			} else if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
				float accuracy = getFixAccuracy();
				if (hasSelectedLocation()) {
					return accuracy < distanceToSelected() / 2;
				} else {
					return accuracy < 300;
				}
			}
		}
		return false;
	}
	
	private void registerCompassSensors() {
		
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
	}

	/**
	 * Adds the magnetic declination for the last known position to the magnetometer heading. Until
	 * a location has arrived geomagneticField is null and the plain magnetic heading is used.
	 */
	private float getAdjustedBearing() {
		
		float bearing;
		if (geomagneticField == null) {
			bearing = headingOffset;
		} else {
			bearing = headingOffset + geomagneticField.getDeclination();
		}
		return bearing;
	}
	
	private void registerShakeSensor() {
		
		shakeSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		shakeSensorManager.registerListener(shakeListener, shakeSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		shakeForce = 0.0f;
		// Both magnitudes start at standard gravity so the first reading of a phone at rest yields
		// a change near zero instead of a spurious jolt of about 9.8.
		accelMagnitude = SensorManager.GRAVITY_EARTH;
		lastAccelMagnitude = SensorManager.GRAVITY_EARTH;
	}
	
	/******************************************************************************************************
	 * 
	 * Toggles between the two available map types: Map and Satellite imagery view.
	 */
	private void toggleSatelliteView() {
		
		boolean satelliteView = !mapView.isSatellite();
		mapView.setSatellite(satelliteView);
		settingsStore.setSatelliteView(satelliteView);
		ToastUtils.show(this, String.format("%s map", satelliteView ? "Satellite" : "Standard"),
			Toast.LENGTH_SHORT);
		// Switching map type rebuilds the overlays because one layer depends on satellite view.
		refreshMapOverlays();
		refreshAll();
		fitMapToLocations(locations);	
	}
	
	private long elapsedSince(long ref) {
		
		long now = System.currentTimeMillis();
		return Math.abs(now - ref);
	}
	
	/******************************************************************************************************
	 * 
	 * Takes a valid distance float value and creates an approximate distance value as String.
	 * Distances of 1000 meters and above are rounded to whole kilometers, shorter ones to
	 * hundreds of meters.
	 * 
	 * @param distance	Float value to be converted.
	 * @return			Formatted String of the input float value.
	 */
	private String formatApproxDistance(float distance) {
		
		// The km/m choice is made on the rounded value, so 999.6 m already shows as about 1 km.
		int rounded = Math.round(distance);
		String approxDistance = "";
		if (rounded >= 1000) {
			approxDistance = String.format("\u2248 %dkm", Math.round((distance / 1000)));
		} else {
			// Short distances are rounded to the nearest 100 m, e.g. 349 gives "≈ 300m".
			approxDistance = String.format("\u2248 %dm", Math.round((distance / 100)) * 100);
		}
		return approxDistance;
	}
	
	/******************************************************************************************************
	 * 
	 *  Takes a valid UqEvent object and builds a text combining the start and end values of both
	 *  date and time of the event, such as the following:
	 *  
	 *  Startdate - Enddate @ Starttime - Endtime
	 *  
	 *  The end date and end time parts are left out when they are empty.
	 *  
	 * @param event		Event value object loaded with event data
	 * @return			Text representing the date and time range of the event
	 */
	private String buildEventTitle(UqEvent event) {
		
		String eventTitle = "";
		// multi-day event
		if (StringUtils.isEmpty(event.getEndDate())) {
			// Without an end date only the start date is shown, e.g. "start @ 10:00 ".
			eventTitle = String.format("%s @ ", event.getStartDate());
		} else {
			eventTitle = String.format("%s - %s @ ", event.getStartDate(), event.getEndDate());
		}
		// event with a time range
		if (StringUtils.isEmpty(event.getEndTime())) {
			eventTitle += String.format("%s ", event.getStartTime());
		} else {
			eventTitle += String.format("%s - %s ", event.getStartTime(), event.getEndTime());
		}
		return eventTitle;
	}
	
	private String formatWalkingTime(float distance) {
		
		// Assumes a walking pace of 0.015 minutes per meter, about 67 m per minute; e.g. 800 m
		// gives 12 minutes.
		double minutes = distance * 0.015;
		String walkingTimeText;
		// Times up to one minute show as "1 minute". Exactly 60 falls through to this branch too,
		// since neither range includes it.
		if (minutes > 1 && minutes < 60) {
			walkingTimeText = String.format("%.0f minutes", Math.ceil(minutes));
		} else if (minutes > 60) {
			// Hours are taken from the rounded-up minutes, e.g. 95 minutes give "1.6 hours".
			walkingTimeText = String.format("%.1f hours", Math.ceil(minutes)/60);
		} else {
			walkingTimeText = "1 minute";
		}
		return walkingTimeText;
	}
	
	// States: 1 = initial try, 2 = location update, 4 = new fix request, 8 = fix wait finished
	private void handleGpsState(int currentState) {
		
		// States: 1 checks settings and starts waiting, 8 runs when a wait task finishes, 4 after
		// the Wayfinder bar hides, 2 on each location update.
		switch (currentState) {
		case 1:
			if (!isGpsEnabled()) {
				setGpsBarVisible(true);
				showGpsStatus("Phone GPS Services Disabled");
				// Disabled-GPS messages stay for 15 s, fix-found messages for 5 s.
				hideGpsBarLater(15000);
			} else if (!isGpsReady()) {
				setGpsBarVisible(true);
				showGpsStatus("UQnav GPS Services Disabled");
				hideGpsBarLater(15000);
			} else if (!hasUsableFix()) {
				startGpsWaitTask();
			}
			break;
		case 8:
			gpsStatusText.setText("");
			gpsDotsText.setText("");
			if (!hasGoodFix()) {
				startPoorAccuracyTask();
			} else {
				// With a selected location the bar is left as it is, since the Wayfinder bar takes
				// its place.
				if (!hasSelectedLocation()) {
					cancelGpsTasks();
					showGpsStatus(String.format("GPS Fix Found (%s accuracy)", formatAccuracy()));
					hideGpsBarLater(5000);
				}
			}
			break;
		case 4:
			if (hasUsableFix() && !hasGoodFix()) {
				cancelGpsTasks();
				startPoorAccuracyTask();
			};
			break;
		case 2:
			if (hasGoodFix()) {
				// With no selection and no Wayfinder bar the fix is announced; otherwise the GPS
				// bar is hidden to leave room for the Wayfinder bar.
				if (!hasSelectedLocation() && !isWayfinderBarVisible()) {
					cancelGpsTasks();
					showGpsStatus(String.format("GPS Fix Found (%s accuracy)", formatAccuracy()));
					hideGpsBarLater(5000);
				} else {
					cancelGpsTasks();
					setGpsBarVisible(false);
				}
			} else if (!isWayfinderBarVisible()) {
				startPoorAccuracyTask();
			};
			break;
		};
	}
	
	private void setInfoSubtitle(String text) {
		
		setInfoSubtitleVisible(true);
		infoSubtitleText.setText(text + " ");
		infoSubtitleText.setTextSize(15f);
		// Subtitles above 38 characters drop from size 15 to 13.
		if (text.length() > 38) {
			infoSubtitleText.setTextSize(13f);
		}
	}
	
	private void setEventInfoVisible(boolean visible) {
		
		if (visible) {
			setInfoHeaderVisible(true);
			eventInfoLayout.setVisibility(LinearLayout.VISIBLE);
		} else {
			eventInfoLayout.setVisibility(LinearLayout.GONE);
		}
	}
	
	private UqLocation toLocationRecord(UqEvent event) {
		
		UqLocation locationRecord = new UqLocation();
		locationRecord.setLocationTitle(event.getLocationTitle());
		locationRecord.setLatitude(event.getLatitude());
		locationRecord.setLongitude(event.getLongitude());
		return locationRecord;
	}
	
	private ArrayList<UqLocation> getLocationsForId(int locationId) {
		
		ArrayList<UqLocation> records = new ArrayList<UqLocation>();
		records.addAll(CampusDatabase.getInstance(this).queryLocationsById(locationId));
		return records;
	}
	
	private void setInfoDetail(String text) {
		
		setInfoDetailVisible(true);
		infoDetailText.setText(text);
		infoDetailText.setTextSize(13f);
		// Details above 38 characters drop from size 13 to 10.
		if (text.length() > 38) {
			infoDetailText.setTextSize(10f);
		}
	}
	
	private void setInfoSubtitleVisible(boolean visible) {
		
		if (visible) {
			setInfoHeaderVisible(true);
			infoSubtitleText.setVisibility(TextView.VISIBLE);
		} else {
			infoSubtitleText.setVisibility(TextView.GONE);
		}
	}
	
	private void setEventInfoText(String text) {
		
		setEventInfoPanelVisible(true);
		eventInfoText.setText(text);
	}
	
	private void setInfoDetailVisible(boolean visible) {
		
		if (visible) {
			setInfoHeaderVisible(true);
			infoDetailText.setVisibility(TextView.VISIBLE);
		} else {
			infoDetailText.setVisibility(TextView.GONE);
		}
	}
	
	private void showGpsStatus(String text) {
		
		if (isGpsBarVisible()) {
			gpsStatusText.setText(text);
		}
	}
	
	private void setEventInfoPanelVisible(boolean visible) {
		
		if (visible) {
			setEventInfoVisible(true);
		} else {
			setEventInfoVisible(false);
		}
	}
	
	private void setGpsBarVisible(boolean visible) {
		
		if (visible) {
			if (!isGpsBarVisible()) {
				Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
				gpsStatusLayout.startAnimation(anim);
				gpsStatusLayout.setVisibility(View.VISIBLE);
			}
		} else {
			if (isGpsBarVisible()) {
				// Hiding the bar also stops its wait tasks so their dots do not keep updating an
				// invisible view.
				cancelGpsTasks();
				Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_out_from_bottom);
				gpsStatusLayout.startAnimation(anim);
				gpsStatusLayout.setVisibility(View.GONE);
			}
		}
	}
	
	private void handleUri(String uriString) {
		// "show" URIs carry event JSON, "location" URIs a single location id; any other URI leaves
		// the location list empty.
		if (uriString.startsWith("uqnav://show")) {
			loadEventsFromUri(uriString.toString());
		} else if (uriString.startsWith("uqnav://location")) {
			// Only a run of digits straight after "location?" is taken as the location id.
			Pattern pattern = Pattern.compile("uqnav:\\/\\/location\\?(\\d+)");
			Matcher matcher = pattern.matcher(uriString);
			if (matcher.find()) {
				this.locations = getLocationsForId(Integer
						.parseInt(matcher.group(1)));
			}
		}
	}
	
	private void loadEventsFromUri(String uriString) {
		
		JSONObject encodedData = decodeEventJson(uriString);
		JSONArray eventsData = getJsonArray(encodedData, "events");
		if (eventsData != null) {
			events = parseEvents(eventsData);
			locations = collectLocations(events);
		}
	}
	
	private void setWayfinderBarVisible(boolean visible) {
		
		if (visible) {
			if (!isWayfinderBarVisible()) {
				// The bar opens only for a selected location, because it shows the distance to it.
				if (hasSelectedLocation()) {
					// The GPS bar is hidden before the Wayfinder bar slides in because both slide
					// in from the bottom.
					setGpsBarVisible(false);
					while (isGpsBarVisible()) {}
					Animation anim =
						AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
					wayfinderBarLayout.startAnimation(anim);
					wayfinderBarLayout.setVisibility(LinearLayout.VISIBLE);
				}
			}
		} else {
			if (isWayfinderBarVisible()) {
				Animation anim = 
					AnimationUtils.loadAnimation(this, R.anim.slide_out_from_bottom);
				wayfinderBarLayout.startAnimation(anim);
				wayfinderBarLayout.setVisibility(LinearLayout.GONE);
				while (isWayfinderBarVisible()) {}
				// After the Wayfinder bar hides, GPS status is rechecked so a poor fix is reported
				// again.
				handleGpsState(4);
			}
		}
	}
	
	private JSONObject decodeEventJson(String uriString) {
		
		String json = null;
		try {
			json = URLDecoder.decode(uriString, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			Log.e("myLog", String.format("WARNING!! Error decoding raw URI data %s", e.toString()));
		}
		if (json != null) {
			// Everything before the first brace is dropped, so the scheme and path of the URI are
			// not fed to the JSON parser; text without a brace goes whole and fails to parse.
			json = json.substring(Math.max(json.indexOf("{"), 0));
		}
		JSONObject parsedData = null;
		try {
			// If decoding or parsing fails the result is null; getJsonArray returns null for it
			// and loadEventsFromUri then leaves events and locations as they are.
			parsedData = json == null ? null : new JSONObject(json);
		} catch (JSONException e) {
			Log.e("myLog", String.format("WARNING!! Error parsing decoded JSON URI data %s", e.toString()));
		}
		return parsedData;
	}
	
	private boolean isGpsEnabled() {
		// Check for location permission
		boolean hasPermission = (ContextCompat
				.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
		LocationManager locationManager = (LocationManager) 
			getSystemService(Context.LOCATION_SERVICE);
		return hasPermission && locationManager
			.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	private UqEvent findEventByTitle(String title) {
		
		for (UqEvent event : events) {
			// Compares against the event location name because that is the title toLocationRecord
			// gives to locations built from events.
			if (title.equals(event.getLocationTitle())) {
				return event;
			}
		}
		return null;
	}
	
	private boolean isGpsReady() {
		return settingsStore.isGpsEnabled();
	}
	private boolean isLocationReady() {
		return isGpsEnabled() && isGpsReady();
	}
	private boolean isShakeGestureEnabled() {
		return settingsStore.isShakeGestureEnabled();
	}
	private boolean isAutoZoomEnabled() {
		return settingsStore.isAutoZoomAndCentre();
	}
	private boolean isDestinationMode() {
		return settingsStore.isWayfinderArrowRotating();
	}
	private boolean hasUsableFix() {
		return isLocationReady()
			&& au.edu.uq.uqnav.util.Coordinates.isValid(getMyLocationPoint());
	}
	private boolean isWithinRange() {
		// True when the fix is closer to the current campus centre than 4000 m plus the fix
		// accuracy, e.g. 4050 m for a fix accurate to 50 m.
		return (distanceToCampus() <
			(4000.0F
				+ getFixAccuracy()));
	}
	/**
	 * The overlay is created on demand so callers can ask for a fix before onResume has set it up.
	 * initLocationOverlay only builds it when location is enabled in both the phone and the
	 * settings.
	 */
	private android.location.Location getLastFix() {
		if (myLocationOverlay == null) {
			initLocationOverlay();
		}
		return myLocationOverlay.getLastFix();
	}
	private com.google.android.maps.GeoPoint getMyLocationPoint() {
		if (myLocationOverlay == null) {
			initLocationOverlay();
		}
		return myLocationOverlay.getMyLocation();
	}
	private Float distanceToCampus() {
		int currentCampusId = AppSession.getInstance().getCurrentCampusId();
		android.location.Location campusCentre = CampusDatabase.getInstance(this)
				.getCampusLocation(currentCampusId);
		return getLastFix().distanceTo(campusCentre);
	}
	private float distanceToSelected() {
		Location selected = au.edu.uq.uqnav.util.Coordinates.toLocation(getSelectedPoint());
		Location myLocation = getLastFix();
		// Returns 0 when either end is missing, so callers get a distance even without a fix or
		// selection.
		return (selected != null && myLocation != null)
			? myLocation.distanceTo(selected) : 0;
	}
	private float getFixAccuracy() {
		// Returns 0 when there is no usable fix; formatAccuracy treats 0 as unknown accuracy.
		return hasUsableFix() ? myLocationOverlay.getLastFix().getAccuracy() : 0;
	}
	
	private String formatAccuracy() {
		String message = getString(R.string.gps_accuracy_unknown);
		float accuracy = getFixAccuracy();
		// Accuracy from 1000 m on is shown in kilometres with one decimal, e.g. 1500 gives
		// "1.5km".
		if (accuracy > 0) {
			message = accuracy < 1000 ? String.format("%.0fm", accuracy)
					: String.format("%.1fkm", accuracy / 1000);
		}
		return message;
	}

	private boolean hasGoodFix() {
		// A usable fix within 300 m counts as good; the same 300 m limit is used for the network
		// fix fallback in isReliableFix.
		return hasUsableFix()
			&& getFixAccuracy() <= 300.0;
	}
	private boolean isViewIntent() {
		return Intent.ACTION_VIEW.equals(intent.getAction());
	}
	private boolean isShowUri() {
		return intent.getDataString().startsWith("uqnav://show");
	}

	private void initMapView() {
		
		this.setContentView(R.layout.show_map);
		mapView = (ShowMapCustomMapView) findViewById(R.id.mapview);
		mapView.setActivity(this);
		mapController = mapView.getController();
		mapOverlays = mapView.getOverlays();
		mapView.setBuiltInZoomControls(false);
		mapView.displayZoomControls(true);
		
		accuracyStrokePaint = new Paint();
		accuracyStrokePaint.setStyle(Style.STROKE);
		accuracyStrokePaint.setStrokeWidth(2);
		accuracyStrokePaint.setAntiAlias(true);
		accuracyStrokePaint.setColor(0xee4d2eff);
		accuracyFillPaint = new Paint();
		accuracyFillPaint.setStyle(Style.FILL);
		accuracyFillPaint.setColor(0x154d2eff);
	}
	
	private void readIntent() {
		intent = getIntent();
	}
	
	/******************************************************************************************************
	 *
	 * Shows a location permission rationale dialog or requests the permission directly if the
	 * user hasn't granted location access.
	 * 
	 */
	void checkLocationPermission() {
		if (ContextCompat
				.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			// The explanation dialog is shown only when the system says the user declined before;
			// otherwise the permission is requested directly.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					android.Manifest.permission.ACCESS_FINE_LOCATION)) {
				android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(
						this);
				dialogBuilder
						.setMessage("UQnav uses the Location permission to show your location on the map and guide you to your destination.")
						.setTitle("Location Permission")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								requestLocationPermission();
							}
						});
				dialogBuilder.create().show();
			} else {
				requestLocationPermission();
			}
		}
	}
	
	/******************************************************************************************************
	 *
	 * Takes an integer value representing the current type of location event and sets
	 * displayed fields accordingly (1 = initial try, 2 = location update, 4 = new location received).
	 * 
	 * @param currentState		Integer value representing a location event.
	 */
	public void handleLocationState(int currentState) {
		// States: 1 on resume hides the bar and resets the arrow, 4 on a new location, 2 to show
		// the bar when Wayfinder is possible.
		switch (currentState) {
		case 1:
			setWayfinderBarVisible(false);
			wayfinderRotatingArrow.setImageBitmap(rotatingArrowBitmap);
			break;
		case 4:	
			 // The first good fix opens the bar when a place is selected; later fixes only refresh
			 // an already visible bar.
			 if (tryAcquireFix()) {
				if (hasGoodFix() && hasSelectedLocation()) {
					setWayfinderBarVisible(true);
					refreshWayfinderBar();
				}
			} else if (canShowWayfinderBar()) {
				refreshWayfinderBar();
			}
			break;
		case 2:
			if (canShowWayfinder()) {
				setWayfinderBarVisible(true);
				refreshWayfinderBar();
			};
			break;
		}
	}
	
	/******************************************************************************************************
	 *
	 * Takes an input delay in milliseconds and sleeps a background thread for this amount
	 * of time. After waking up, hides the info bar at the bottom of the interface, displaying
	 * status information about the pending location update activities.
	 * 
	 * @param delay		Delay value in milliseconds.
	 */
	public void hideGpsBarLater(final long delay) {
		
		// Sleeping on a separate thread keeps the UI thread free; the hide itself is posted to the
		// handler because views may only change on the UI thread.
		Runnable hideBarTask = new Runnable() {
			
			public void run() {
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.post(new Runnable() {
					
					public void run() {
						setGpsBarVisible(false);
					}
				});
			}
		};
		new Thread(hideBarTask).start();
	}
	
	/******************************************************************************************************
	 *
	 * Low-pass filter: moves each of the previous values a fraction of the way towards the
	 * current input value. If there are no previous values, the input is returned as is.
	 * 
	 * @param input			Float array of current values.
	 * @param output		Float array of previous values, updated in place.
	 * @return				Float array of smoothed values.
	 */
	protected float[] smoothValues(float[] input, float[] output) {
		final float ALPHA = 0.15f;
       // With no previous values the first input is returned unchanged, and the caller stores it
       // as the previous values for the next call.
       if ( output == null ) return input;
       for ( int i=0; i < input.length; i++ ) {
           // Each value moves 15% of the way towards the new input, e.g. previous 10 and input 20
           // give 11.5.
           output[i] = output[i] + ALPHA * (input[i] - output[i]);
       }
       return output;
	}
	
	/******************************************************************************************************
	 *
	 * Requests ACCESS_FINE_LOCATION permission from the user so locations can be displayed
	 * on the map.
	 * 
	 */
	public void requestLocationPermission() {
		// The request code must match the case in onRequestPermissionsResult.
		ActivityCompat.requestPermissions(this,
				new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION },
				124816);
	}
	
	/******************************************************************************************************
	 *
	 * Toggles the visibility of the map overlays based on the values set in Settings.
	 *
	 */
	public void refreshMapOverlays() {
		
		int campusId = AppSession.getInstance().getCurrentCampusId();
		// All overlays are rebuilt from the settings on each refresh; the order of adding below
		// sets the drawing order, with later overlays on top.
		if (mapOverlays.size() > 0) {
			mapOverlays.clear();
		}
		if (settingsStore.isSafePathsOverlayShown()) {
			mapOverlays.add(PathCache.loadLines(
				campusId, this));				// Walkways
		}
		if (settingsStore.isMotorcycleParkingOverlayShown()) {
			updateMotorcycleOverlay();				// Motorcycle parking
		}
		if (settingsStore.isDisabledParkingOverlayShown()) {
			updateAccessibleOverlay();				// Disabled parking
		}
		if (settingsStore.isCarParkingOverlayShown()) {
			updateParkingOverlay();					// Parking
		}
		// Construction areas are left off in satellite view.
		if (settingsStore.isConstructionOverlayShown() && !mapView.isSatellite()) {
			mapOverlays.add(GeometryLoader.loadGeometries(
						campusId, this));
		}
		// Locations go on top of the setting layers, then the route, then the user's own marker
		// last so it draws above everything.
		addLocationsOverlay();
		updateDestinationOverlay();
		if (isLocationReady() && myLocationOverlay != null) {
			mapOverlays.add(myLocationOverlay);
		}
	}
	
	/******************************************************************************************************
	 *
	 * Refreshes the info header fields and the destination line layer.
	 * 
	 */
	public void refreshAll() {
		
		updateDestinationOverlay();
		updateInfoHeader();
	}
	
	/******************************************************************************************************
	 *
	 * Toggles the Wayfinder navigation bar at the bottom of the interface while Wayfinder is not active.
	 *
	 */
	public void toggleWayfinderBar() {
		if (!isWayfinderActive()) {
			setWayfinderBarVisible(!isWayfinderBarVisible());
		}
	}
	
	/******************************************************************************************************
	 *
	 * Returns a boolean flag specifying if Wayfinder is possible. If it is already active, returns true.
	 * If there is no usable location fix or no location has been selected by user, returns false.
	 * 
	 * @return		Boolean flag showing if Wayfinder can be used.
	 */
	boolean canShowWayfinder() {
		// && binds tighter than ||, so this is active Wayfinder, or else a usable fix together
		// with a selected location.
		return isWayfinderActive() || hasUsableFix() && hasSelectedLocation();
	}
	
	/******************************************************************************************************
	 *
	 * Returns a boolean flag specifying if a Wayfinder view is present at the moment in the interface.
	 * Does this by checking the visibility of the wayfinderArrowLayout and mapView layout elements.
	 * 
	 * @return		Boolean flag of Wayfinder view visibility.
	 */
	public boolean isWayfinderActive() {
		// Wayfinder counts as active when either the map is hidden or the arrow layout is shown.
		return mapView.getVisibility() == View.INVISIBLE
			|| wayfinderArrowLayout.getVisibility() == RelativeLayout.VISIBLE;
	}
	
	/******************************************************************************************************
	 *
	 * Returns a boolean flag specifying if a route is currently displayed in the mapView layout.
	 * 
	 * @return		Boolean flag of route visibility.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/******************************************************************************************************
	 *
	 * Handles the Activity lifecycle callback method called at first Activity creation.
	 * 
	 * @param savedInstanceState			Current application instance bundle containing the saved data.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent is read first because findInfoHeaderViews needs it to pick the event header
		// views.
		readIntent();
		initMapView();
		findInfoHeaderViews();
		initWayfinderViews();
		findGpsStatusViews();
		checkLocationPermission();
		// The locations overlay needs its marker drawable, so the drawable is loaded before the
		// overlay is created.
		locationMarker = getResources().getDrawable(R.drawable.map_location_marker);
		directionMarker = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.map_direction_marker);
		locationsOverlay = new EventMarkerOverlay(locationMarker, this, this);
		readScreenMetrics();
	}

	/******************************************************************************************************
	 *
	 * Handles the Activity lifecycle callback method called at setting up the ActionBar option menu.
	 * 
	 * @return		Boolean flag specifying if the main ActionBar menu should be shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	/******************************************************************************************************
	 *
	 * Handles the Activity lifecycle callback method called at Activity destruction.
	 * 
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/******************************************************************************************************
	 *
	 * Handles the Activity lifecycle callback method called when an item in the menu is tapped,
	 * by passing the item on to OptionsMenuHelper.
	 * 
	 * @return		Boolean result of the menu item handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return OptionsMenuHelper.handleOptionsItem(item, this);
	}
	
	/******************************************************************************************************
	 *
	 * Handles the Activity lifecycle callback method called at pausing the Activity instance by
	 * disabling location updates, unregistering the current SensorEventListener instances and
	 * hiding the Wayfinder and GPS status bars.
	 *
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Location updates and sensors are stopped while paused, and Wayfinder is left so the next
		// resume starts on the map.
		if (myLocationOverlay != null) {
			myLocationOverlay.disableMyLocation();
		}
		removeDestinationOverlay();
		if (shakeSensorManager != null) {
			shakeSensorManager.unregisterListener(shakeListener);
		}
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
		cancelGpsTasks();
		if (isWayfinderActive()) {
			toggleWayfinderMode();
		}
		setWayfinderBarVisible(false);
		setGpsBarVisible(false);
	}
	
	/******************************************************************************************************
	 *
	 * Handles the Activity lifecycle callback method called at refreshing the application
	 * with current options menu item values. This is done by removing all previous items
	 * in the menu and then inflating it with global items, and sets up the search function
	 * of the interface by calling the corresponding method.
	 * 
	 * @return		Boolean flag specifying if the main ActionBar menu should be shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.removeGroup(R.id.options_menu_group_global);
		OptionsMenuHelper.inflateGlobalMenu(menu, this);
		setupSearchView(menu);
		return true;
	}
	
	/******************************************************************************************************
	 *
	 * Receives permission request results. The location permission result needs no further handling.
	 * 
	 * @param grantResults			Int array of the permission grant results.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		
		switch (requestCode) {
		case 124816:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			} else {
			}
			return;
		}
	}

	/******************************************************************************************************
	 *
	 * Handles the Activity lifecycle callback method for when the Activity is resumed. Enables
	 * the location manager, refreshes the map display and displays the info header if 
	 * possible, and registers the shake and compass sensors for handling input events.
	 * 
	 */
	@Override
	public void onResume() {
		super.onResume();
		tracker = ((UqNavApplication) getApplication())
				.getTracker();
		// Hiding and reshowing the map forces a full redraw on resume.
		mapView.setVisibility(ShowMapCustomMapView.GONE);
		mapView.invalidate();
		mapView.setVisibility(ShowMapCustomMapView.VISIBLE);
		settingsStore = SettingsStore.getInstance(this);
		mapView.setSatellite(settingsStore.isSatelliteView());
		initLocationOverlay();
		refreshMapOverlays();
		updateDestinationOverlay();
		// The header opens for a single location, which populateLocationsOverlay preselects, or
		// any earlier selection.
		if (getLocationCount() == 1 || hasSelectedLocation()) {
			setInfoHeaderVisible(true);
		}
		registerCompassSensors();
		// The shake listener is registered only when the shake gesture setting is on;
		// shakeListener checks the setting again on each event.
		if (isShakeGestureEnabled()) {
			registerShakeSensor();
		}
		refreshAll();
		handleGpsState(1);
		handleLocationState(1);
		fitMapToLocations(locations);
	}
	
	/******************************************************************************************************
	 *
	 * Method implementation required by the SensorEventListener interface.
	 * 
	 * @param sensor			Sensor instance to check the accuracy of.
	 * @param accuracy			Accuracy flag of the sensor.
	 */
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
	/******************************************************************************************************
	 *
	 * Called when the sensor value has changed. Stores the values of the accelerometer and the
	 * magnetometer and, when both are known, computes the compass heading from them.
	 * 
	 * @param event				The newly updated SensorEvent instance containing the sensor values.
	 */
	public void onSensorChanged(SensorEvent event) {
		switch (event.sensor.getType()) {
			case Sensor.TYPE_ACCELEROMETER:
				// The event values array is cloned because the sensor framework may reuse it for
				// later events.
				gravity = event.values.clone();
				break;
			case Sensor.TYPE_MAGNETIC_FIELD:
				geomagnetic = event.values.clone();
				break;
			default:
				break;
		}
		// Nothing is computed until both sensors have delivered at least one reading, because the
		// rotation matrix needs gravity and the magnetic field together.
		if ((gravity != null) && (geomagnetic != null)) {
			float R[] = new float[9];
			float I[] = new float[9];

			// getRotationMatrix returns false when the readings cannot give a valid matrix, for
			// example in free fall; the heading keeps its last value then.
			if (SensorManager.getRotationMatrix(R, I, gravity, geomagnetic)) {
				float orientation[] = new float[3];
				SensorManager.getOrientation(R, orientation);
				smoothedOrientation = smoothValues(orientation,
						smoothedOrientation);
				// Converts the azimuth from radians to whole degrees, e.g. 1.5708 rad gives 90.
				// The raw orientation is used here, not the smoothed array.
				float azimuth = Math.round(orientation[0] * 360 / (2 * 3.14159f));
				// headingOffset is only rewritten when the rounded degree value changes, so
				// sub-degree jitter leaves the bearing untouched.
				if (Math.round(headingOffset) != Math.round(azimuth)) {
					headingOffset = Math.round(azimuth);
				}
			}
		}
	}
	
	/******************************************************************************************************
	 *
	 * Reports the Activity start to the analytics client.
	 * 
	 */
	@Override
	protected void onStart() {
		super.onStart();
		analyticsClient = GoogleAnalytics.getInstance(this);
		analyticsClient.reportActivityStart(this);
	}
	
	/******************************************************************************************************
	 *
	 * Reports the Activity stop to the analytics client.
	 * 
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (analyticsClient == null) {
			analyticsClient = GoogleAnalytics.getInstance(this);
		}
		analyticsClient.reportActivityStop(this);
	}
	
	/**
	 * Task for waiting for a GPS fix
	 */
	private class GpsFixWaitTask extends AsyncTask<Void, Void, Void> {
		
		/******************************************************************************************************
		 *
		 * Polls on a background thread every 700 ms until a usable location fix is available
		 * or the task is cancelled.
		 * 
		 * @param params			Void array containing the task parameters.
		 * @return					Currently always returns null.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			while (!isCancelled()) {
				try {
					Thread.sleep(700);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Each 700 ms tick advances the dots; onProgressUpdate runs on the UI thread.
				publishProgress();
				// Ends on a usable fix of any accuracy; onPostExecute then reports it through
				// state 8.
				if (hasUsableFix())
					break;
				if (!running)
					break;
			}
			return null;
		}
		
		/**
		 * Set by onCancelled so the loop also ends when cancellation happens between the
		 * isCancelled check and the sleep.
		 */
		private volatile boolean running = true;
		
		/******************************************************************************************************
		 *
		 * Stops the polling loop and clears the pending GPS update dots text field.
		 * 
		 */
		@Override
		protected void onCancelled() {
			running = false;
			gpsDotsText.setText("");
		}
		
		/******************************************************************************************************
		 *
		 * Calls the handleGpsState method once the wait has finished.
		 * 
		 */
		@Override
		protected void onPostExecute(Void result) {
			handleGpsState(8);
		}
		
		/******************************************************************************************************
		 *
		 * Shows the first progress dot and the awaiting fix message in the GPS status bar.
		 * 
		 */
		@Override
		protected void onPreExecute() {
			gpsDotsText.setText(".");
			showGpsStatus("Awaiting GPS Fix");
		}
		
		/******************************************************************************************************
		 *
		 * Executes a task for updating the GPS position lock dots animation 
		 * periodically in order to create liveliness in the interface.
		 * 
		 */
		@Override
		protected void onProgressUpdate(Void... values) {
			// The dots cycle from one to six and then restart empty.
			if (gpsDotsText.getText().length() <= 5) {
				gpsDotsText.setText(gpsDotsText.getText() + ".");
			} else {
				gpsDotsText.setText("");
			}
		}
	}
	
	/**
	 * Asynchronous task for waiting for more accurate GPS fixes.
	 */
	private class PoorAccuracyTask extends AsyncTask<Void, Void, Void> {
		
		/******************************************************************************************************
		 *
		 * Polls on a background thread every 700 ms until an accurate location fix is available
		 * or the task is cancelled.
		 * 
		 * @param params			Void array containing the task parameters.
		 * @return					Currently always returns null.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			while (!isCancelled()) {
				try {
					Thread.sleep(700);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				publishProgress();
				// Ends only once the fix is within 300 m.
				if (hasGoodFix())
					break;
				if (!running)
					break;
			}
			return null;
		}
		
		private volatile boolean running = true;
		
		/******************************************************************************************************
		 *
		 * Stops the polling loop and clears the pending GPS update dots text field.
		 * 
		 */
		@Override
		protected void onCancelled() {
			running = false;
			gpsDotsText.setText("");
		}
		
		/******************************************************************************************************
		 *
		 * Calls the handleGpsState method once the wait has finished.
		 * 
		 */
		@Override
		protected void onPostExecute(Void result) {
			handleGpsState(8);
		}
		
		/******************************************************************************************************
		 *
		 * Executes a pre-processing task for setting the visibility of the GPS status bar text
		 * field and shows a warning message field to the user.
		 * 
		 */
		@Override
		protected void onPreExecute() {
			if (isGpsBarVisible()) {
				setGpsBarVisible(true);
			}
			gpsDotsText.setText(".");
			showGpsStatus(
				String.format("Warning! Poor GPS Accuracy (%s)", formatAccuracy()));
		}

		/******************************************************************************************************
		 *
		 * Executes a task for updating the GPS position lock dots animation 
		 * periodically in order to create liveliness in the interface.
		 * 
		 */
		@Override
		protected void onProgressUpdate(Void... values) {
			// This task cycles up to four dots before restarting.
			if (gpsDotsText.getText().length() <= 3) {
				gpsDotsText.setText(gpsDotsText.getText() + ".");
			} else {
				gpsDotsText.setText("");
			}
		}
	}
}
