/*
 * Robolectric tests drive ShowMapActivity through its launch intents, simulated location fixes,
 * sensor events and taps, then read its views and private fields. Each test opens the screen with
 * open, which builds a fresh controller and stores it in the shared controller field, so map,
 * text, shown, markers and call read the activity opened last. drawMap idles the main looper,
 * draws one frame into an off-screen bitmap and idles again, so work posted by layout or drawing
 * has run before any assertion. Both open and fix end with drawMap. Tests pause the controller
 * before opening another screen or finishing.
 */
package au.edu.uq.uqnav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The map screen on the maps stand-in, started by the lists' location ids and by VIEW intents.
 */
public class MapTest extends AppTest {
	/**
	 * Settings, permissions, location and sensor shadows are all reached through this application,
	 * so what a test sets here applies to every screen it opens afterwards.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Replaced by each open call and null until the first one, so every helper below needs a
	 * screen to have been opened.
	 */
	private ActivityController<ShowMapActivity> controller;

	private ShowMapActivity open(Intent intent) {
		// setClass keeps the caller's extras, action and data but aims the intent at
		// ShowMapActivity. setup takes the activity through create, start and resume and makes it
		// visible, so the map view has a laid-out size before drawMap.
		controller = Robolectric.buildActivity(ShowMapActivity.class, intent.setClass(app, ShowMapActivity.class)).setup();
		drawMap();
		return controller.get();
	}

	private ShowMapActivity openIds(Integer... ids) {
		// putIntegerArrayListExtra needs an ArrayList<Integer>, hence the copy; openIds(1, 8)
		// passes two ids and gives two markers.
		return open(new Intent().putIntegerArrayListExtra("location_ids", new ArrayList<Integer>(Arrays.asList(ids))));
	}

	private ShowMapActivity openUri(String uri) {
		return open(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
	}

	private MapView map() {
		return controller.get().findViewById(R.id.mapview);
	}

	/** A frame of the map, as the screen draws it. */
	private void drawMap() {
		shadowOf(Looper.getMainLooper()).idle();
		// The bitmap takes the view's laid-out size; createBitmap throws on a zero width or
		// height, so this must run after setup.
		map().draw(new Canvas(Bitmap.createBitmap(map().getWidth(), map().getHeight(), Bitmap.Config.ARGB_8888)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) controller.get().findViewById(id)).getText().toString();
	}

	private boolean shown(int id) {
		return controller.get().findViewById(id).getVisibility() == View.VISIBLE;
	}

	private EventMarkerOverlay markers() {
		// The private locationsOverlay field is read by reflection, so renaming it in
		// ShowMapActivity breaks these tests at run time rather than at compile time.
		return ReflectionHelpers.getField(controller.get(), "locationsOverlay");
	}

	/** A tap on the map this many pixels above a point. */
	private void tap(GeoPoint point, int above) {
		// The tap lands at the point's screen x and `above` pixels higher, since screen y grows
		// downward; tests pass 10 for just above a marker's point and -200 for 200 pixels below a
		// point.
		Point pixels = map().getProjection().toPixels(point, null);
		long now = SystemClock.uptimeMillis();
		// Down and up share one time and position with no move between them; idling afterwards
		// lets the selection update posted by the tap run before the test reads the views.
		map().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, pixels.x, pixels.y - above, 0));
		map().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, pixels.x, pixels.y - above, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Accuracy is in metres, as the status text for 400 gives "Poor GPS Accuracy (400m)". The
	 * provider is enabled in the shadow LocationManager before the fix is pushed to listeners, and
	 * a frame is drawn so overlays and bars reflect it.
	 */
	private void fix(String provider, double latitude, double longitude, float accuracy) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(accuracy);
		location.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(provider, true);
		shadowOf(manager).simulateLocation(location);
		drawMap();
	}

	/**
	 * A null type means a no-argument call; otherwise value is passed as one parameter of the
	 * given type, so a float must be passed with float.class to match a primitive signature. The
	 * result is cast unchecked to whatever T the caller assigns it to.
	 */
	private <T> T call(String method, Object value, Class<?> type) {
		return type == null ? ReflectionHelpers.callInstanceMethod(controller.get(), method)
				: ReflectionHelpers.callInstanceMethod(controller.get(), method, ClassParameter.from(type, value));
	}

	@Test
	public void singleLocationIsPreselectedAndOpensItsDetails() {
		openIds(1);
		assertEquals(1, markers().size());
		assertTrue(shown(R.id.show_map_info_header_bar_layout));
		assertEquals("Main Building", text(R.id.show_map_info_header_bar_textview1));
		// GeoPoint takes microdegrees, so -27497500 is -27.4975°; the single preselected place is
		// centred at zoom 19.
		assertEquals(19, map().getZoomLevel());
		assertEquals(new GeoPoint(-27497500, 153013000), map().getMapCenter());
		assertEquals("without the permission", "Phone GPS Services Disabled", text(R.id.show_map_gps_status_bar_textview));

		controller.get().findViewById(R.id.show_map_info_header_bar_icon).performClick();
		Intent details = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(LocationDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(1, details.getIntExtra("location_id", 0));
		assertEquals(-1, details.getIntExtra("coord_id", 0));
		controller.pause();
	}

	@Test
	public void tappedMarkerIsSelectedAndLocationUriShowsOnePlace() {
		// With two ids nothing is preselected, so the header bar starts hidden until a marker is
		// tapped.
		openIds(1, 8);
		assertEquals(2, markers().size());
		assertFalse(shown(R.id.show_map_info_header_bar_layout));
		tap(new GeoPoint(-27499500, 153015000), 10);
		assertEquals(8, (int) markers().getSelectedItem().getUqnavId());
		assertEquals("Computer Science and Engineering Building", text(R.id.show_map_info_header_bar_textview1));
		controller.pause();

		// A location URI carries the place id as the bare query, here 2.
		openUri("uqnav://location?2");
		assertEquals("Science Library", text(R.id.show_map_info_header_bar_textview1));
		controller.pause();
	}

	@Test
	public void showUriPlacesEventsAndTogglesTheirDescription() throws Exception {
		// Three events: the first is placed by uqnav_id 1 and so takes that place's title and
		// coordinates, the second carries its own place title, latitude and longitude, and the
		// third has neither a date nor a place.
		String json = "{\"events\":[{\"title\":\"Open Day\",\"info\":\"Tours every hour\",\"start_date\":\"1 Mar\","
				+ "\"end_date\":\"2 Mar\",\"start_time\":\"10:00\",\"end_time\":\"16:00\",\"uqnav_id\":\"1\"},"
				+ "{\"title\":\"Concert\",\"start_date\":\"3 Mar\",\"start_time\":\"19:00\",\"location_title\":\"River Stage\","
				+ "\"latitude\":\"-27.4960\",\"longitude\":\"153.0160\"},{\"info\":\"nowhere\"}]}";
		openUri("uqnav://show?" + URLEncoder.encode(json, "UTF-8"));
		assertEquals("the event with neither date nor place is left out", 2, markers().size());

		tap(new GeoPoint(-27497500, 153013000), 10);
		assertEquals("Open Day", text(R.id.show_map_info_header_bar_textview1));
		assertEquals("Main Building ", text(R.id.show_map_info_header_bar_textview2));
		// Start and end dates, then start and end times, join as "start - end @ start - end"; the
		// Concert, with no end date or time, shows only "3 Mar @ 19:00".
		assertEquals("1 Mar - 2 Mar @ 10:00 - 16:00 ", text(R.id.show_map_info_header_bar_textview3));
		View icon = controller.get().findViewById(R.id.show_map_info_header_bar_icon);
		// For an event the header icon toggles the description panel rather than opening a details
		// screen; a second press hides it again.
		icon.performClick();
		assertTrue(shown(R.id.show_map_info_header_bar_event_info_layout));
		assertEquals("Tours every hour", text(R.id.show_map_info_header_bar_event_info_textview));
		icon.performClick();
		assertFalse(shown(R.id.show_map_info_header_bar_event_info_layout));

		tap(new GeoPoint(-27496000, 153016000), 10);
		assertEquals("Concert", text(R.id.show_map_info_header_bar_textview1));
		assertEquals("River Stage ", text(R.id.show_map_info_header_bar_textview2));
		assertEquals("3 Mar @ 19:00 ", text(R.id.show_map_info_header_bar_textview3));
		controller.pause();

		// Three broken queries: truncated JSON, a bare word, and a malformed percent escape that
		// fails URL decoding.
		for (String uri : new String[] { "uqnav://show?" + URLEncoder.encode("{\"events\":[{\"title\":", "UTF-8"),
				"uqnav://show?events", "uqnav://show?%7B%zz" }) {
			openUri(uri);
			assertEquals("JSON that does not parse or decode shows nothing: " + uri, 0, markers().size());
			controller.pause();
		}
	}

	@Test
	public void eachSettingShowsItsOwnLayer() {
		SettingsStore settings = SettingsStore.getInstance(app);
		settings.setBoolean("MAP_SHOW_CAR_PARKING_OVERLAYS", true);
		openIds(1);
		List<Overlay> layers = map().getOverlays();
		// Exactly one SimpleMarkerOverlay appears whether car or motorcycle parking is switched
		// on.
		assertEquals(1, layers.stream().filter(layer -> layer instanceof SimpleMarkerOverlay).count());
		// contains compares with equals, so these checks pass only if the loaders give back an
		// overlay equal to the one the activity added.
		assertFalse(layers.contains(PathCache.loadLines(0, app)));
		assertFalse(layers.contains(GeometryLoader.loadGeometries(0, app)));
		controller.pause();

		settings.setBoolean("MAP_SHOW_CAR_PARKING_OVERLAYS", false);
		settings.setBoolean("MAP_SHOW_MOTORCYCLE_PARKING_OVERLAYS", true);
		settings.setBoolean("MAP_SHOW_SAFE_PATHS_OVERLAYS", true);
		settings.setBoolean("MAP_SHOW_CONSTRUCTION_OVERLAYS", true);
		openIds(1);
		layers = map().getOverlays();
		assertEquals(1, layers.stream().filter(layer -> layer instanceof SimpleMarkerOverlay).count());
		assertTrue(layers.contains(PathCache.loadLines(0, app)));
		assertTrue(layers.contains(GeometryLoader.loadGeometries(0, app)));
		controller.pause();

		settings.setSatelliteView(true);
		openIds(1);
		assertTrue(map().getOverlays().contains(PathCache.loadLines(0, app)));
		assertFalse("no construction in satellite view", map().getOverlays().contains(GeometryLoader.loadGeometries(0, app)));
		controller.pause();
	}

	@Test
	public void gpsFixDrawsTheRouteAndWayfinder() {
		// With fine location granted the screen waits for fixes, so the GPS bar reads "Awaiting
		// GPS Fix" instead of reporting services disabled.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		// Both sensors are registered before the screen opens, so it can find them and listen for
		// the rotating arrow.
		sensors.addSensor(accelerometer);
		sensors.addSensor(magnetometer);
		SettingsStore.getInstance(app).setBoolean("MAP_WAYFINDER_BAR_ROTATING_ARROW", true);
		openIds(1);
		assertEquals("Awaiting GPS Fix", text(R.id.show_map_gps_status_bar_textview));

		// The fix is 0.0031° of latitude due south of Main Building at -27.4975, 153.0130; 0.0031
		// × about 111 km per degree ≈ 344 m.
		fix(LocationManager.GPS_PROVIDER, -27.5006, 153.0130, 10);
		assertTrue(map().getOverlays().stream().anyMatch(layer -> layer instanceof RouteLine));
		assertFalse("the wayfinder bar takes the GPS bar's place", shown(R.id.show_map_gps_statusbar_layout));
		assertTrue(shown(R.id.show_map_wayfinder_bar_layout));
		assertEquals("344m", text(R.id.show_map_wayfinder_distance_text));
		assertEquals("6 minutes", text(R.id.show_map_wayfinder_walking_time_text1));
		assertEquals("Destination", text(R.id.show_map_wayfinder_toggle_button_text1));
		assertTrue("rotating arrow", shown(R.id.show_map_wayfinder_bar_rotating_arrow));

		// Gravity along z with a field of (30, 0, -40) gives SensorManager.getOrientation an
		// azimuth of -90° (magnetic north along the device's x axis), and headingOffset is
		// expected within half a degree of that.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 0, 0, 9.81f }).build());
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer)
				.setValues(new float[] { 30, 0, -40 }).build());
		assertEquals(-90f, (float) ReflectionHelpers.getField(controller.get(), "headingOffset"), 0.5f);

		// Each press flips between the map and the full wayfinder arrow, and the button label
		// changes with it.
		controller.get().findViewById(R.id.show_map_wayfinder_toggle_button_layout).performClick();
		assertTrue("wayfinder arrow", shown(R.id.show_map_wayfinder_arrow_layout));
		assertEquals("Map", text(R.id.show_map_wayfinder_toggle_button_text1));
		controller.get().findViewById(R.id.show_map_wayfinder_toggle_button_layout).performClick();
		assertFalse(shown(R.id.show_map_wayfinder_arrow_layout));
		controller.pause();
	}

	@Test
	public void poorFixIsWarnedAndApproximate() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		openIds(1, 8);
		// 400 m draws the accuracy warning, while the 250 m fix in
		// rulesForFixesDistancesTimesAndEvents reports a fix found.
		fix(LocationManager.NETWORK_PROVIDER, -27.5006, 153.0130, 400);
		assertEquals("Warning! Poor GPS Accuracy (400m)", text(R.id.show_map_gps_status_bar_textview));
		tap(new GeoPoint(-27497500, 153013000), 10);
		assertTrue("selecting a place with a fix opens the wayfinder bar", shown(R.id.show_map_wayfinder_bar_layout));
		// Main Building is about 344 m from the fix; with a poor fix the distance is rounded, here
		// to ≈ 300m, which fits rounding to the nearest 100 m (999.6 m later gives ≈ 1km).
		assertEquals("\u2248 300m", text(R.id.show_map_wayfinder_distance_text));
		assertEquals("Inaccurate", text(R.id.show_map_wayfinder_toggle_button_text1));
		// A point east of both markers and 200 pixels below it hits no marker, so the tap toggles
		// the wayfinder bar instead of selecting.
		tap(new GeoPoint(-27497500, 153020000), -200);
		assertFalse("a tap beside the markers toggles the bar", shown(R.id.show_map_wayfinder_bar_layout));
		tap(new GeoPoint(-27497500, 153020000), -200);
		assertTrue(shown(R.id.show_map_wayfinder_bar_layout));

		SettingsStore.getInstance(app).setBoolean("MAP_AUTO_ZOOM_AND_CENTRE", true);
		// fitted is the centre the screen chose earlier, kept to compare against after the map is
		// moved by hand.
		GeoPoint fitted = map().getMapCenter();
		GeoPoint moved = new GeoPoint(-27000000, 153000000);
		map().getController().setCenter(moved);
		// 500 m is worse than the previous 400 m fix, so the map stays where it was moved; the 20
		// m GPS fix is better and restores the fitted centre.
		fix(LocationManager.NETWORK_PROVIDER, -27.5006, 153.0130, 500);
		assertEquals("a worse fix leaves the map", moved, map().getMapCenter());
		fix(LocationManager.GPS_PROVIDER, -27.5006, 153.0130, 20);
		assertEquals("a better fix fits the map again", fitted, map().getMapCenter());
		controller.pause();
	}

	@Test
	public void withoutPermissionItAsksAndExplainsFirstWhenTold() {
		openIds(1);
		assertEquals(124816, shadowOf(controller.get()).getLastRequestedPermission().requestCode);
		controller.pause();

		// When a rationale is due, the screen shows a dialog first and requests the permission
		// only after its positive button is pressed.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
		openIds(1);
		AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Location Permission", shadowOf(rationale).getTitle().toString());
		assertNull(shadowOf(controller.get()).getLastRequestedPermission());
		rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(124816, shadowOf(controller.get()).getLastRequestedPermission().requestCode);
		controller.pause();
	}

	@Test
	public void shakeTogglesSatelliteView() {
		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
		openIds(1);
		// 30 on the z axis is about three times gravity (30 / 9.81 ≈ 3.1); the shake switches the
		// map to satellite, stores that in settings and shows a toast.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 0, 0, 30 }).build());
		assertTrue(map().isSatellite());
		assertTrue(SettingsStore.getInstance(app).isSatelliteView());
		assertEquals("Satellite map", ShadowToast.getTextOfLatestToast());
		controller.pause();
	}

	@Test
	public void rulesForFixesDistancesTimesAndEvents() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		openIds(1, 8);
		// The fix at 153.0140 is 0.001° of longitude east of Main Building, about 99 m (0.001 ×
		// 111.3 km × cos 27.5°).
		fix(LocationManager.NETWORK_PROVIDER, -27.4975, 153.0140, 250);
		assertEquals("GPS Fix Found (250m accuracy)", text(R.id.show_map_gps_status_bar_textview));
		assertTrue("network fix within 300 m with nothing selected", (Boolean) call("isReliableFix", null, null));
		// Once Main Building, about 99 m away, is selected, the 250 m network accuracy exceeds
		// half that distance, so the fix stops counting as reliable.
		tap(new GeoPoint(-27497500, 153013000), 10);
		assertFalse("network fix not within half the distance", (Boolean) call("isReliableFix", null, null));
		fix(LocationManager.GPS_PROVIDER, -27.4975, 153.0140, 250);
		assertTrue("a GPS fix always counts", (Boolean) call("isReliableFix", null, null));

		// 349.6 m rounds to whole metres as 350m; 1234 m shows as kilometres with one decimal,
		// 1.2km.
		assertEquals("350m", call("formatDistance", 349.6f, float.class));
		assertEquals("1.2km", call("formatDistance", 1234f, float.class));
		assertEquals("\u2248 300m", call("formatApproxDistance", 349f, float.class));
		assertEquals("\u2248 1km", call("formatApproxDistance", 999.6f, float.class));
		// The expected times fit 4 km/h (66.7 m a minute) with minutes rounded up: 50 m is 0.75 →
		// 1, 800 m is 12, 344 m earlier is 5.2 → 6, and 6300 m is 94.5 minutes, shown as 1.6
		// hours.
		assertEquals("1 minute", call("formatWalkingTime", 50f, float.class));
		assertEquals("12 minutes", call("formatWalkingTime", 800f, float.class));
		assertEquals("1.6 hours", call("formatWalkingTime", 6300f, float.class));
		controller.pause();

		// A date is required: an event with a place but no date gives null.
		assertNull(UqEvent.fromJson(app, new JSONObject("{\"title\":\"No date\",\"location_title\":\"Somewhere\"}")));
		UqEvent placed = UqEvent.fromJson(app, new JSONObject("{\"uqnav_id\":\"8\"}"));
		assertEquals("an event placed by id takes the place's coordinates", -27.4995, placed.getLatitude(), 1e-9);
		assertEquals("Computer Science and Engineering Building", placed.getLocationTitle());
	}
}
