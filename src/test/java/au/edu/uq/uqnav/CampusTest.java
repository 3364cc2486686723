/*
 * Exercises app start, the campus picker, the compass, the check activity and AppCompat resource
 * lookups under Robolectric. AppSession and SettingsStore carry the campus between the steps of a
 * test, so the assertions rely on their order; the base class resets both after each test.
 */
package au.edu.uq.uqnav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * App start, the campus picker, compass, check and the support resource helper.
 */
public class CampusTest extends AppTest {

	@Test
	public void appStartRestoresTheSavedCampusAndReportsTheStart() {
		Context context = RuntimeEnvironment.getApplication();
		// The application's onCreate has already run when the test starts; with nothing saved the
		// session keeps id 0 and an App Start hit is logged.
		assertEquals("with none saved the session keeps its default", 0, AppSession.getInstance().getCurrentCampusId());
		assertTrue(hits(), hits().contains("category=App, action=Start"));

		// Saves campus 3 and reruns onCreate to check the restore; index 2 follows from AppSession
		// stepping over campus 2, since 3 is above skipIndex and becomes 3 - 1.
		SettingsStore.getInstance(context).setCurrentCampus(3);
		RuntimeEnvironment.getApplication().onCreate();
		assertEquals(3, AppSession.getInstance().getCurrentCampusId());
		assertEquals("gallery index skips the excluded campus", 2, AppSession.getInstance().getCurrentIndex());
	}

	@Test
	public void campusPickerMovesThroughTheOtherCampusesAndOpensBrowse() {
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is a static field shared by every later test, so the finally block puts the real
		// value back even when an assertion fails.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
		try {
			ActivityController<CampusActivity> controller = Robolectric.buildActivity(CampusActivity.class).setup();
			CampusActivity activity = controller.get();
			assertEquals("Riverside", activity.campusLabelView.getText().toString());
			assertEquals(View.INVISIBLE, activity.leftArrowButton.getVisibility());
			assertEquals(View.VISIBLE, activity.rightArrowButton.getVisibility());
			// The guarded-resource count is taken before a gallery picture is built, so equality
			// afterwards shows that its stream was closed.
			int unclosed = unclosed();
			assertNotNull("campus picture", ((android.widget.ImageView) activity.campusGallery.getAdapter()
					.getView(2, null, activity.campusGallery)).getDrawable());
			assertEquals("the picture's file is closed", unclosed, unclosed());

			// Two right taps go from campus 0 to 1 and then to 3, matching AppSession's mapping of
			// gallery index 2 to campus 3; the last campus hides the right arrow.
			activity.rightArrowButton.performClick();
			assertEquals("Hillcrest", activity.campusLabelView.getText().toString());
			activity.rightArrowButton.performClick();
			assertEquals("campus 2 is left out", "Valley", activity.campusLabelView.getText().toString());
			assertEquals(3, AppSession.getInstance().getCurrentCampusId());
			assertEquals(View.INVISIBLE, activity.rightArrowButton.getVisibility());
			activity.leftArrowButton.performClick();
			assertEquals("Hillcrest", activity.campusLabelView.getText().toString());

			// A swipe to the left moves on to the next campus and the label follows.
			shadowOf(Looper.getMainLooper()).idle();
			// The main looper is idled first, so pending layout has run before the gallery's width
			// is read.
			long now = SystemClock.uptimeMillis();
			int width = activity.campusGallery.getWidth();
			MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, width - 10, 10, 0);
			activity.campusGallery.onDown(down);
			// A scroll from near the right edge to x = 10, covering 60% of the width, is expected
			// to select the next campus just as a swipe would.
			activity.campusGallery.onScroll(down, MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 10, 0), width * 0.6f, 0);
			assertEquals("Valley", activity.campusLabelView.getText().toString());
			assertEquals(View.INVISIBLE, activity.rightArrowButton.getVisibility());

			// Tapping the selected picture is expected to start BrowseActivity, which is read back
			// from the shadow.
			activity.campusGallery.performItemClick(activity.campusGallery.getSelectedView(),
					activity.campusGallery.getSelectedItemPosition(), 0);
			assertEquals(BrowseActivity.class.getName(),
					shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

			controller.pause();
			assertEquals("the campus is saved on pause", 3,
					SettingsStore.getInstance(activity).getCurrentCampus());
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}

	@Test
	public void compassTurnsByTheHeadingOfItsSensors() {
		// Both shadow sensors are registered before the activity is built, so the sensor manager
		// already offers them when the compass starts.
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadow = shadowOf(sensors);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadow.addSensor(accelerometer);
		shadow.addSensor(magnetometer);
		CompassActivity compass = Robolectric.buildActivity(CompassActivity.class).setup().get();

		shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 0, 0, 9.81f }).build());
		shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer)
				.setValues(new float[] { 30, 0, -40 }).build());
		// North along the device's x axis: the top of the device faces west.
		assertEquals(-Math.PI / 2, compass.orientation, 0.01);
	}

	@Test
	public void checkFinishesAtOnceWithOk() {
		// setup drives the whole lifecycle, and by its end the check activity must be finishing
		// with RESULT_OK.
		CheckActivity check = Robolectric.buildActivity(CheckActivity.class).setup().get();
		assertTrue(check.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
	}

	@Test
	public void supportHelperGivesColoursAndDrawables() {
		Context context = RuntimeEnvironment.getApplication();
		// Compares the colour resource with an opaque ARGB value, and takes a positive intrinsic
		// width as proof that the drawable resolved.
		assertEquals(0xff51247a, android.support.v7.content.res.AppCompatResources.getColorStateList(context, R.color.uq_violet).getDefaultColor());
		Drawable icon = android.support.v7.content.res.AppCompatResources.getDrawable(context, R.drawable.icon_type_bld);
		assertTrue(icon.getIntrinsicWidth() > 0);
	}
}
