/*
 * Opens LocationDetailsActivity with coord_id and location_id extras and checks its content in
 * three cases: a numbered place with favourite toggling and sharing, a place without a number, and
 * a place without a picture shown on a satellite map with linked contact rows. Each open runs the
 * full setup lifecycle before any check.
 */
package au.edu.uq.uqnav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.MapView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The location details screen, opened by coordinate id or, with coord_id -1, by location id.
 */
public class DetailsTest extends AppTest {

	private static LocationDetailsActivity open(int coordId, int locationId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationDetailsActivity.class)
				.putExtra("coord_id", coordId).putExtra("location_id", locationId);
		return Robolectric.buildActivity(LocationDetailsActivity.class, intent).setup().get();
	}

	/**
	 * Generic, so each caller gets the view type it assigns to without a cast.
	 */
	private static <T extends android.view.View> T view(LocationDetailsActivity details, int id) {
		return details.findViewById(id);
	}

	@Test
	public void detailsShowThePlaceAndToggleItsFavourite() {
		// AsyncTask work runs on the calling thread; idling the looper after each click lets
		// posted results update the button.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		LocationDetailsActivity details = open(-1, 1);
		String screen = describe(details);
		// The expected text follows describe's walk from top to bottom: title, number, picture,
		// both buttons and the hours section.
		assertTrue(screen, screen.contains("Main Building\nBuilding 1\n[picture]\nAdd to Favourites\nShare\n"
				+ "Opening Hours\n8am - 6pm weekdays\n"));
		Button favourite = view(details, R.id.dv_button_favourites);
		favourite.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Remove Favourite", favourite.getText().toString());
		assertTrue(FavouritesManager.getInstance(details).isFavourite(1));
		favourite.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Add to Favourites", favourite.getText().toString());

		((Button) view(details, R.id.dv_button_email)).performClick();
		// Share is expected to start ACTION_SEND with text holding the URL-encoded title followed
		// by the place's coordinates.
		Intent share = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT),
				share.getStringExtra(Intent.EXTRA_TEXT).contains("Main%20Building@-27.4975,153.013"));
	}

	@Test
	public void placeWithoutNumberUsesItsParentsPictureAndNamesIt() {
		// Coordinate 103 has no building number, so the number view is expected to be empty and
		// zero high, with an ImageView in the picture slot.
		LocationDetailsActivity details = open(103, 0);
		TextView number = view(details, R.id.dv_building_number);
		assertEquals("", number.getText().toString());
		assertEquals(0, number.getHeight());
		LinearLayout picture = view(details, R.id.dv_layout_map_or_image);
		assertTrue(picture.getChildAt(0) instanceof ImageView);
		assertTrue(describe(details), describe(details).contains("Located near\nMain Building\n"));
	}

	@Test
	public void placeWithoutPictureShowsTheSatelliteMapAndLinkedDetails() {
		// Coordinate 108 has no picture, so the picture slot is expected to hold a satellite
		// MapView whose centre is checked in microdegrees.
		LocationDetailsActivity details = open(108, 0);
		TextView title = view(details, R.id.dv_location_title);
		assertEquals("long titles are smaller", 18f, title.getTextSize(), 0.5f);
		assertEquals("Building 78", ((TextView) view(details, R.id.dv_building_number)).getText().toString());
		MapView map = (MapView) ((LinearLayout) view(details, R.id.dv_layout_map_or_image)).getChildAt(0);
		assertTrue(map.isSatellite());
		assertEquals(-27499500, map.getMapCenter().getLatitudeE6());

		LinearLayout information = view(details, R.id.dv_layout_location_information);
		List<String> texts = new ArrayList<String>();
		List<String> links = new ArrayList<String>();
		// Collects every information row's text, plus the URL of each URLSpan in rows whose text
		// is Spanned, so labels and links are checked separately.
		for (int i = 0; i < information.getChildCount(); i++) {
			TextView text = (TextView) information.getChildAt(i);
			texts.add(text.getText().toString());
			if (text.getText() instanceof Spanned) {
				for (URLSpan span : ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class)) links.add(span.getURL());
			}
		}
		assertEquals(List.of("Phone", "+61 (7) 3365 1111", "Email", "enquiries@example.edu", "Website",
				"https://www.example.edu/cs"), texts);
		assertTrue(links.toString(), links.contains("mailto:enquiries@example.edu"));
		assertTrue(links.toString(), links.contains("https://www.example.edu/cs"));
		// The phone link is checked only by its tel: scheme, not by its number.
		assertTrue(links.toString(), links.stream().anyMatch(link -> link.startsWith("tel:")));
	}
}
