/*
 * Shows the user's favourite locations as a list grouped under campus headers, and lets them open
 * a location on the map or its details, or remove it. loadFavourites reads the favourite ids from
 * FavouritesManager, resolves them through CampusDatabase, and buckets the locations by campus id.
 * It then appends a header view and an ItemArrayAdapter for each campus to one MergeAdapter.
 * Header rows count as positions in that adapter, and both the tap handler and the context menu
 * look up locations by those positions. The list is rebuilt in onResume only when a preference
 * change has marked it stale. Removing or clearing favourites restarts the activity so that a
 * fresh instance rebuilds the list.
 */
package au.edu.uq.uqnav;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import au.edu.uq.uqnav.util.ActionBarListActivity;

import com.commonsware.cwac.merge.MergeAdapter;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manages the view of the Favourites list in the UqNav application.
 *
 * Favourites are grouped by campus
 */
public class FavouritesActivity extends ActionBarListActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Shared by the context-menu actions and the reload runnables, which each assign a new Intent
     * here before starting it.
     */
    private Intent intent;
	/**
	 * Only ever appended to by loadFavourites, so onResume swaps in a new instance before each
	 * reload; otherwise sections would be duplicated.
	 */
	private MergeAdapter adapter = new MergeAdapter();
	
	// Local Data
	private Boolean refreshNeeded = true;

	/**
	 * Fetched from the application in onResume and used by the item click listener to send
	 * analytics events.
	 */
	private Tracker tracker;
	private GoogleAnalytics analytics;
	
	/**
     * Create a styled section header view for the specified campus name.
     */
	private View createHeaderView(String campus_name)
	{
		// Campus header row: bold white 20sp text on the violet brand colour, with padding on
		// every side except the right.
		TextView textview = new TextView(this);
		textview.setText(campus_name);
		textview.setTextSize(20);
		textview.setTextColor(Color.parseColor("#ffffff"));
		textview.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		textview.setPadding(8, 8, 0, 8);
		textview.setBackgroundColor(getResources().getColor(R.color.uq_violet));
		return textview;
	}

	/**
	 * Configure search for the specified action bar menu.
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	private void configureSearch(Menu menu) {
		// SearchView wiring is applied only on Honeycomb and later; on older platforms the menu is
		// left as inflated.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);   
			SearchView searchView = (SearchView) menu.findItem(R.id.options_menu_search).getActionView();
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
			searchView.setIconifiedByDefault(false);
		}
	}
	
	/**
	 * Loads the contents of the Favourites list into the adapter.
	 */
	private void loadFavourites() {
		FavouritesManager favourites = FavouritesManager.getInstance(this);
		// A null or empty favourites list falls through to the else branch, which shows the
		// empty-list message instead.
		if (favourites.getFavourites() != null && !favourites.getFavourites().isEmpty()) {
			CampusDatabase campusDB = CampusDatabase.getInstance(this);
			List<UqLocation> locations = campusDB.getLocationsByIds(favourites.getFavourites());
			
			// Example: favourite ids 5, 7 and 9 on campuses 1, 2 and 1 give {1: [5, 9], 2: [7]}.
			// Within a campus, locations keep the order returned by getLocationsByIds.
			Map<Integer, List<UqLocation>> campusLocationMap = new HashMap<Integer, List<UqLocation>>();
			
			// Backwards Map of all locations, based on their campus id
			for (UqLocation loc : locations) {
				if (campusLocationMap.containsKey(loc.getCampusId())) { // There is already a key for this campus
					campusLocationMap.get(loc.getCampusId()).add(loc);
					
				} else { // Create a new list, and add it to the map
					List<UqLocation> newLocs = new ArrayList<UqLocation>();
					newLocs.add(loc);
					campusLocationMap.put(loc.getCampusId(), newLocs);
				}
			}
				
			// For every campus ID, add its list of locations
			for (Integer campus_id : campusLocationMap.keySet()) {
				// Add a header for the campus name
				String campusName = campusDB.getCampusName(campus_id);
				// Each header is added just before its campus adapter, so it sits directly above
				// that campus's rows. The order of campus sections follows HashMap iteration
				// order.
				adapter.addView(createHeaderView(campusName));
				
				// Add all of the locations in this list, for this campus
				List<UqLocation> locs = new ArrayList<UqLocation>();
				// The adapter gets its own list rather than the list held in the map.
				locs.addAll(campusLocationMap.get(campus_id)); // Copy data over from the backwards locations map
				
				if (locs != null && locs.size() != 0) {
					// One adapter per campus, using a single-row layout with an image, with titles
					// written into R.id.title.
					ItemArrayAdapter<UqLocation> locationsAdapter = new ItemArrayAdapter<UqLocation>(this, R.layout.text_view_1image_1row, R.id.title, locs);
					adapter.addAdapter(locationsAdapter);
				}
			}
			
			ListView listView = this.getListView();
			this.setListAdapter(adapter);
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Use the tracker integrated with the application to send an event back to google Analytics
					tracker.send(new HitBuilders.EventBuilder()
			        	.setCategory(getString(R.string.analytics_category_favourites))
			        	.setAction(getString(R.string.analytics_action_show_location))
			        	.setLabel((String) view.getTag())
			        	.build());
					
					// The position covers the whole merged list, header rows included, and
					// MergeAdapter maps it to the item in the matching campus adapter.
					UqLocation loc = (UqLocation) adapter.getItem(position);
					
					Intent intent = new Intent(getApplicationContext(), ShowMapActivity.class);
					ArrayList<Integer> loc_ids = new ArrayList<Integer>();
					loc_ids.add(loc.getId());
					// ShowMapActivity receives the location as a one-element "location_ids" list,
					// the same extra used by the "Show on Map" context action.
					intent.putIntegerArrayListExtra("location_ids", loc_ids);
					startActivity(intent);				
				}
			});
		} else {
			// Empty case: a blank TextView row is added ahead of the centred message, and the
			// adapter is still set so the list shows both.
			TextView content = new TextView(this);
			adapter.addView(content);
			adapter.addView(createEmptyView());
			this.setListAdapter(adapter);
		}
	}
	
	/**
	 * Creates a styled view for the Favourites list being empty
	 */
	private View createEmptyView()
	{
		TextView textview = new TextView(this);
		textview.setText("Your list of Favourites\nis currently empty");
		textview.setTextSize(16);
		textview.setGravity(Gravity.CENTER);
		textview.setTextColor(Color.parseColor("#000000"));
		textview.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		return textview;
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Item ids 0, 1 and 2 match those added in onCreateContextMenu; any other id returns false
		// so that other handlers can handle it.
		boolean returning;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		UqLocation location = (UqLocation) adapter.getItem(info.position);

		switch (item.getItemId()) {
		case 0: // Show on map
			intent = new Intent(getApplicationContext(), ShowMapActivity.class);
			ArrayList<Integer> locationIds = new ArrayList<Integer>();
			locationIds.add(location.getId());
			intent.putIntegerArrayListExtra("location_ids", locationIds);
			startActivity(intent);
			returning = true;
			break;
		case 1: // Location details
			// A coord_id of -1 makes LocationDetailsActivity look the location up by location_id
			// instead of by coordinate.
			intent = new Intent(this, LocationDetailsActivity.class);
			intent.putExtra("location_id", location.getId());
			intent.putExtra("coord_id", -1);
			startActivity(intent);
			returning = true;
			break;
		case 2: // Remove Favourite
			FavouritesManager favourites = FavouritesManager.getInstance(this);
			// After removal, the callback relaunches this activity with NO_HISTORY and no
			// transition animation and finishes the current instance. The new instance starts with
			// refreshNeeded true and rebuilds the list.
			favourites.removeFavourite(location.getId(), new Runnable() {
				public void run() {
					intent=new Intent(FavouritesActivity.this, FavouritesActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					startActivity(intent);
					overridePendingTransition(0, 0);
					finish();
				}
			});
			returning = true;
			break;
		default:
			returning = false;
			break;
		}
		return (returning);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Register This FavouritesActivity with the favourites manager
		FavouritesManager.getInstance(this).registerListener(this);
		
		// Registering the list makes a long press on a row call onCreateContextMenu with that
		// row's position.
		registerForContextMenu(this.getListView());
		
	        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo contextMenuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
		UqLocation location = (UqLocation) adapter.getItem(info.position);
		menu.setHeaderTitle(location.getLocationTitle());
		// The group id is the location's id. The item ids 0 to 2 are what onContextItemSelected
		// switches on.
		menu.add(location.getId(), 0, 0, "Show on Map");	
		menu.add(location.getId(), 1, 1, "Location Details");
		menu.add(location.getId(), 2, 2, "Remove from Favourites");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu's items are built in onPrepareOptionsMenu, which runs each time the menu is
		// shown.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// The shared helper gets the first chance at the item. Only items it does not handle are
		// checked against delete-all here.
		if (!OptionsMenuHelper.handleOptionsItem(item, this)) {	
			switch (item.getItemId()) {
			case R.id.options_menu_delete_all_favourites:
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				final FavouritesManager favourites = FavouritesManager.getInstance(this);
				builder.setMessage("Are you sure you wish to delete all favourites?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
						// The callback reloads this activity the same way as removing a single
						// favourite does.
						favourites.clearFavourites(new Runnable() {
							public void run() {
								adapter.notifyDataSetChanged();
								refreshNeeded = true;
								// Reload the activity
								intent=new Intent(FavouritesActivity.this, FavouritesActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								startActivity(intent);
								overridePendingTransition(0, 0);
								finish();
							}
						});
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
				}).show();
				
				return true;
				
			default:				
			}
			return false;
		} else {
			return true;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Both groups are removed before being inflated again, so preparing the menu repeatedly
		// does not stack duplicate items.
		menu.removeGroup(R.id.options_menu_group_global);
		menu.removeGroup(R.id.options_menu_group_favourites);
		OptionsMenuHelper.inflateGlobalMenu(menu, this);
		// There are two different Favourites menu icon styles.
		MenuInflater inflater = getMenuInflater();
		// The COLOURED_OPTIONS_MENU_ICONS setting chooses which of the two favourites menu
		// resources is inflated.
		if (SettingsStore.getInstance(this).getBoolean("COLOURED_OPTIONS_MENU_ICONS")) {
			inflater.inflate(R.menu.favourites_options_menu_coloured, menu);
		} else {
			inflater.inflate(R.menu.favourites_options_menu, menu);
		}
		// Runs after inflation, because it looks up the search item in the menu that was just
		// built.
		configureSearch(menu);
		return true;
	}
	
	@Override
	public void onResume() {

		// Set before any reload so the click listener created by loadFavourites has a tracker to
		// use.
		this.tracker = ((UqNavApplication) getApplication()).getTracker();
		// If the favourites list has been updated since last onResume()
		if (refreshNeeded) {
			adapter = new MergeAdapter();
			loadFavourites();
			refreshNeeded = false;
		}
				
		super.onResume();
	}
	
	/**
	 * Only flags the list as stale; the rebuild happens at the next onResume.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		// The favourites list has changed
		refreshNeeded = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		analytics = GoogleAnalytics.getInstance(this);
		analytics.reportActivityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// If onStart has not set the instance, it is fetched here so the stop report still goes
		// out.
		if (analytics == null) {
			analytics = GoogleAnalytics.getInstance(this);
		}
		analytics.reportActivityStop(this);
	}
}
