/*
 * Covers the list screens end to end under Robolectric: browsing campus types, the locations of
 * one type, search results and suggestions, the search content provider, the database's search
 * rules, favourites grouped by campus, links and the shared options menu. Rows are read as
 * describe renders them. Taps, long presses and menu choices go through the base class helpers,
 * and started intents are read back from the activity's shadow. AsyncTask work runs inline, so
 * favourite writes are visible right after each action.
 */
package au.edu.uq.uqnav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Browse, Locations, Search and its suggestions, Favourites, Links and the options menu.
 */
public class ListsTest extends AppTest {
	private Context context;

	@Before
	public void runFavouriteWritesAtOnce() {
		// Runs any AsyncTask work on the calling thread, so its results are in place when the next
		// assertion reads them.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		context = RuntimeEnvironment.getApplication();
	}

	/**
	 * Pops the next intent the activity started, or null if there is none; each call consumes one.
	 */
	private static Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void browseListsTheCampusTypesAndOpensLocations() {
		BrowseActivity browse = Robolectric.buildActivity(BrowseActivity.class).setup().get();
		ListView list = browse.getListView();
		// Row 0 is the campus header, followed by one row per location type, each with its icon.
		assertEquals(Arrays.asList("Riverside Campus:", "[picture] | Buildings", "[picture] | Food & Drink",
				"[picture] | Libraries", "[picture] | Parking"), rows(list));

		// Tapping row 1, Buildings, is expected to open LocationsActivity with type id 4.
		tapRow(list, 1);
		Intent intent = started(browse);
		assertEquals(LocationsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(4, intent.getIntExtra("location_type_id", -1));

		// A one-element array lets the anonymous stream record its close, since captured locals
		// must be effectively final.
		boolean[] closed = { false };
		// Serves the Buildings icon URI from a stream that notes its close, then builds row 1
		// again so the adapter must close the icon stream.
		shadowOf(browse.getContentResolver()).registerInputStream(Uri.parse("android.resource://au.edu.uq.uqnav/drawable/icon_type_bld"),
				new ByteArrayInputStream(new byte[0]) {
					@Override
					public void close() {
						closed[0] = true;
					}
				});
		list.getAdapter().getView(1, null, list);
		assertTrue("the icon's stream is closed", closed[0]);
	}

	@Test
	public void locationsListsTheTypeAndOffersMapDetailsAndFavourite() {
		Intent intent = new Intent(context, LocationsActivity.class).putExtra("location_type_id", 4);
		LocationsActivity locations = Robolectric.buildActivity(LocationsActivity.class, intent).setup().get();
		ListView list = locations.getListView();
		// Row 1 is the result count header; the four locations follow in title order.
		assertEquals(Arrays.asList("Riverside Campus:", "4 results found - show all on map",
				"[picture] | Computer Science and Engineering Building | Building 78", "[picture] | Courtyard Cafe",
				"[picture] | Lecture Theatre One | Building 7", "[picture] | Main Building | Building 1"), rows(list));

		// Clicking the header is expected to pass all four location ids in row order.
		list.getAdapter().getView(1, null, list).performClick();
		assertEquals(Arrays.asList(8, 3, 4, 1), started(locations).getIntegerArrayListExtra("location_ids"));
		// A plain tap on a location row opens the map with just that location.
		tapRow(list, 5);
		Intent map = started(locations);
		assertEquals(ShowMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(Arrays.asList(1), map.getIntegerArrayListExtra("location_ids"));

		// The third item of the long-press menu switches between the add and remove labels with
		// the favourite state, and Location Details passes coordinate id 101 for location 1.
		AlertDialog menu = longPress(list, 5);
		assertEquals(Arrays.asList("Show on Map", "Location Details", "Add as a Favourite"), labels(menu));
		choose(menu, "Add as a Favourite");
		assertTrue(FavouritesManager.getInstance(context).isFavourite(1));
		menu = longPress(list, 5);
		assertEquals("Remove from Favourites", labels(menu).get(2));
		choose(menu, "Location Details");
		assertEquals(101, started(locations).getIntExtra("coord_id", -1));
		choose(longPress(list, 5), "Remove from Favourites");
		assertFalse(FavouritesManager.getInstance(context).isFavourite(1));
		// Row 2 is the first location row, so the map gets its id 8 alone.
		choose(longPress(list, 2), "Show on Map");
		assertEquals(Arrays.asList(8), started(locations).getIntegerArrayListExtra("location_ids"));
	}

	/**
	 * Builds SearchActivity from an ACTION_SEARCH intent with the query in the SearchManager.QUERY
	 * extra, the form the platform delivers a search in.
	 */
	private SearchActivity search(String query) {
		Intent intent = new Intent(Intent.ACTION_SEARCH).setClass(context, SearchActivity.class)
				.putExtra(SearchManager.QUERY, query);
		return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
	}

	@Test
	public void searchListsMatchesWithTheirDetailLines() {
		SearchActivity search = search("Books");
		// Counted after setup, so the equality below shows that building the result rows' icons
		// left no file open.
		int unclosed = unclosed();
		// A keyword match adds a detail line naming the keyword and the building number.
		assertEquals(Arrays.asList("Riverside Campus:", "[picture] | Science Library | Keyword: books [Building 42a]"),
				rows(search.getListView()));
		assertEquals("the icon's file is closed", unclosed, unclosed());
		tapRow(search.getListView(), 1);
		assertEquals(Arrays.asList(2), started(search).getIntegerArrayListExtra("location_ids"));

		// Unlike the single match above, three matches bring a count header row.
		search = search("c");
		assertEquals(Arrays.asList("Riverside Campus:", "3 results found - show all on map",
				"[picture] | Car Park North", "[picture] | Computer Science and Engineering Building | Building 78",
				"[picture] | Courtyard Cafe | Keyword: coffee"), rows(search.getListView()));
		// Row 4 is Courtyard Cafe, location 3, so adding it as a favourite marks id 3.
		AlertDialog menu = longPress(search.getListView(), 4);
		choose(menu, "Add as a Favourite");
		assertTrue(FavouritesManager.getInstance(context).isFavourite(3));

		assertEquals("no match leaves the campus header alone", Arrays.asList("Riverside Campus:"),
				rows(search("zzz").getListView()));
	}

	@Test
	public void suggestionOpensTheMapDirectly() {
		// A suggestion tap arrives as ACTION_VIEW with the location id as the data URI; the
		// activity is expected to forward straight to the map and finish.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("2")).setClass(context, SearchActivity.class)
				.putExtra("user_query", "sci");
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		assertTrue(search.isFinishing());
		Intent map = started(search);
		assertEquals(ShowMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(Arrays.asList(2), map.getIntegerArrayListExtra("location_ids"));
	}

	@Test
	public void searchProviderAnswersSuggestionQueries() {
		ContentResolver resolver = context.getContentResolver();
		// Suggestion queries use the provider authority, the platform's suggestion path segment
		// and the typed text as the last segment.
		String base = "content://" + context.getString(R.string.search_provider_authority) + "/"
				+ SearchManager.SUGGEST_URI_PATH_QUERY;
		Cursor cursor = resolver.query(Uri.parse(base + "/Cof"), null, null, null, null);
		assertTrue(cursor.moveToFirst());
		assertEquals("Courtyard Cafe", cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		// The intent data column holds the location id as text, the same form the ACTION_VIEW
		// intent above carries as its URI.
		assertEquals("3", cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA)));
		assertEquals("android.resource://au.edu.uq.uqnav/drawable/icon_type_food",
				cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_ICON_1)));
		// An empty query text gives a null cursor, and a path outside the suggestion path throws
		// IllegalArgumentException.
		assertNull(resolver.query(Uri.parse(base + "/"), null, null, null, null));
		try {
			resolver.query(Uri.parse("content://" + context.getString(R.string.search_provider_authority) + "/other"),
					null, null, null, null);
			// Reached only when the query returns normally, which fails the test.
			throw new AssertionError("other URIs are refused");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void searchRulesMatchBuildingNumbersKeywordsAndWords() {
		CampusDatabase database = CampusDatabase.getInstance(context);
		assertEquals(Arrays.asList("Science Library"), titles(database.searchLocations("building 42a")));
		assertEquals("leading zeros are dropped", Arrays.asList("Science Library"), titles(database.searchLocations("042")));
		assertEquals("text after the number is no building number", Arrays.asList(), titles(database.searchLocations("42 lab")));
		// These queries run with the session on campus 0, as the base class resets it after every
		// test; setCampusId(1) below switches the rules for the last query.
		assertEquals("on campus 0 the number starts the building's", Arrays.asList(), titles(database.searchLocations("8")));
		assertEquals("a word in the title", Arrays.asList("Lecture Theatre One"), titles(database.searchLocations("the")));
		assertEquals("a keyword's start", Arrays.asList("Courtyard Cafe"), titles(database.searchLocations("coff")));
		AppSession.getInstance().setCampusId(1);
		assertEquals("elsewhere the number may stand anywhere, buildings first by number",
				Arrays.asList("Admin Building", "Farm Shed"), titles(database.searchLocations("9")));
	}

	/**
	 * Reads the title column of every row and closes the cursor, so each search's cursor is
	 * released.
	 */
	private static List<String> titles(Cursor cursor) {
		List<String> titles = new ArrayList<String>();
		while (cursor.moveToNext()) titles.add(cursor.getString(cursor.getColumnIndex("title")));
		cursor.close();
		return titles;
	}

	@Test
	public void favouritesAreGroupedByCampusAndCanBeRemoved() {
		FavouritesManager favourites = FavouritesManager.getInstance(context);
		// With no favourites the list shows an empty first row and a two-line message.
		assertEquals(Arrays.asList("", "Your list of Favourites | is currently empty"),
				rows(Robolectric.buildActivity(FavouritesActivity.class).setup().get().getListView()));
		// Locations 1 and 20 are expected on different campuses, so each should appear directly
		// under its own campus header.
		favourites.addFavourite(1, null);
		favourites.addFavourite(20, null);
		FavouritesActivity activity = Robolectric.buildActivity(FavouritesActivity.class).setup().get();
		List<String> rows = rows(activity.getListView());
		assertTrue(rows.toString(), rows.indexOf("[picture] | Main Building") == rows.indexOf("Riverside") + 1);
		assertTrue(rows.toString(), rows.indexOf("[picture] | Admin Building") == rows.indexOf("Hillcrest") + 1);

		int main = rows.indexOf("[picture] | Main Building");
		tapRow(activity.getListView(), main);
		assertEquals(Arrays.asList(1), started(activity).getIntegerArrayListExtra("location_ids"));
		// Opening details from favourites passes the location id together with coord_id -1, the
		// by-location form.
		choose(longPress(activity.getListView(), main), "Location Details");
		Intent details = started(activity);
		assertEquals(1, details.getIntExtra("location_id", 0));
		assertEquals(-1, details.getIntExtra("coord_id", 0));
		// Removing a favourite restarts FavouritesActivity, so the next started intent is that
		// same screen.
		choose(longPress(activity.getListView(), main), "Remove from Favourites");
		assertEquals(Arrays.asList(20), favourites.getFavourites());
		assertEquals("the list reloads", FavouritesActivity.class.getName(), started(activity).getComponent().getClassName());

		// Delete all asks first: the negative button keeps the list, and the positive one empties
		// it once the looper runs.
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.options_menu_delete_all_favourites));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(Arrays.asList(20), favourites.getFavourites());
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.options_menu_delete_all_favourites));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(favourites.getFavourites().isEmpty());
	}

	@Test
	public void linksShowThoseForAndroidAndOpenTheirUrl() {
		LinksActivity links = Robolectric.buildActivity(LinksActivity.class).setup().get();
		ListView list = links.getListView();
		assertEquals(Arrays.asList("Links", "Campus News | https://news.example.edu/",
				"Library Catalogue | https://library.example.edu/"), rows(list));
		// getChildAt(2) is the second link row, since row 0 is the Links heading; clicking it is
		// expected to open its URL with ACTION_VIEW.
		list.getChildAt(2).performClick();
		Intent intent = started(links);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://library.example.edu/", intent.getDataString());
	}

	@Test
	public void everyScreenMenuCarriesSearchAndOpensTheOtherScreens() {
		// Each screen is checked with its own freshly prepared menu; SearchActivity comes from the
		// search helper.
		Activity[] screens = { Robolectric.buildActivity(BrowseActivity.class).setup().get(),
				Robolectric.buildActivity(FavouritesActivity.class).setup().get(),
				Robolectric.buildActivity(LinksActivity.class).setup().get(),
				Robolectric.buildActivity(SettingsActivity.class).setup().get(),
				search("main") };
		for (Activity screen : screens) {
			Menu menu = menu(screen);
			// The search item must carry an AppCompat SearchView as its action view.
			assertTrue(screen + " search", menu.findItem(R.id.options_menu_search).getActionView() instanceof SearchView);
			int[] items = { R.id.options_menu_favourites, R.id.options_menu_browse, R.id.options_menu_links,
					R.id.options_menu_app_settings };
			Class<?>[] targets = { FavouritesActivity.class, BrowseActivity.class, LinksActivity.class, SettingsActivity.class };
			for (int i = 0; i < items.length; i++) {
				// Selecting each of the four items must start the matching screen, except the
				// screen's own item, which starts nothing.
				screen.onOptionsItemSelected(menu.findItem(items[i]));
				Intent intent = started(screen);
				if (targets[i].isInstance(screen)) {
					assertNull("no screen opens over itself", intent);
				} else {
					assertEquals(targets[i].getName(), intent.getComponent().getClassName());
				}
			}
		}
	}
}
