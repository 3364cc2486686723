/*
 * Robolectric test drives SettingsActivity by clicking its rows and picking from the map-type
 * dialog, then checks SettingsStore, the hits log from AppTest and a freshly opened
 * ShowMapActivity. A second SettingsActivity is built to confirm that rows read their stored state
 * back.
 */
package au.edu.uq.uqnav;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.MapView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/**
 * The settings screen: its rows change SettingsStore, and the map follows.
 */
public class SettingsTest extends AppTest {

	/** The settings row whose title is the given text. */
	private static View row(SettingsActivity settings, String title) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText matches case-insensitive substrings, so the exact-text check below
		// drops longer titles that merely contain this one; the row is the title's parent view.
		settings.getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			if (((TextView) view).getText().toString().equals(title)) return (View) view.getParent();
		}
		throw new AssertionError("no row " + title);
	}

	@Test
	public void settingsRowsChangeTheStoreAndTheMap() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		String screen = describe(settings);
		// In the described screen each row is its title followed by its state, with a switch shown
		// as [off] or [on].
		assertTrue(screen, screen.contains("Map type\nStandard\nDisable GPS\n[off]\n"));

		row(settings, "Car parking").performClick();
		SettingsStore store = SettingsStore.getInstance(settings);
		assertTrue(store.isCarParkingOverlayShown());
		assertTrue(hits(), hits().contains("category=Settings, action=Enable Overlay, label=Parking"));
		row(settings, "Disable shake gesture").performClick();
		assertFalse(store.isShakeGestureEnabled());

		row(settings, "Map type").performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the map type dialog is Satellite; idling the looper lets the dialog's handler
		// update the store before the checks.
		shadowOf(choice).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(store.isSatelliteView());
		assertTrue(hits(), hits().contains("action=Map Type, label=Satellite"));

		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		screen = describe(settings);
		assertTrue("stored states show again: " + screen, screen.contains("Map type\nSatellite\n")
				&& screen.contains("Car parking\n[on]\n"));

		// The stored satellite choice is applied by the map screen as soon as it opens.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowMapActivity.class)
				.putIntegerArrayListExtra("location_ids", new ArrayList<Integer>(java.util.List.of(1)));
		ShowMapActivity map = Robolectric.buildActivity(ShowMapActivity.class, intent).setup().get();
		assertTrue(((MapView) map.findViewById(R.id.mapview)).isSatellite());
	}
}
