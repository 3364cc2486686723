/*
 * Lists the locations that match a search query on the current campus and opens them on the map.
 * onCreate branches on the intent action: a VIEW intent is passed straight to ShowMapActivity,
 * while a SEARCH intent's query is lowercased and given to showSearchResults. That method builds a
 * MergeAdapter from a campus header, an optional result-count header and a cursor-backed list. Row
 * clicks, the count header and the context menu each send location ids to ShowMapActivity in the
 * "location_ids" integer list. resultCursor, locationDatabase and selectedLocation are shared
 * between showSearchResults and the context-menu callbacks, so those callbacks depend on the
 * search path having run first.
 */
package au.edu.uq.uqnav;

import android.annotation.TargetApi;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.edu.uq.uqnav.util.ActionBarListActivity;
import au.edu.uq.uqnav.util.ResultHeaders;

import com.commonsware.cwac.merge.MergeAdapter;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SearchActivity extends ActionBarListActivity {
	/**
	 * Set only on the SEARCH path. The count header's click listener and the context menu read it
	 * again later.
	 */
	private Cursor resultCursor;
    private CampusDatabase locationDatabase;
    /**
     * Set in onCreateContextMenu and read in onContextItemSelected, so the two must run in that
     * order.
     */
    private UqLocation selectedLocation;
    private MergeAdapter headerAdapter;
    /**
     * Holds the query in lower case, as onCreate stores it.
     */
    private String query = "";
    private GoogleAnalytics analytics;
    private Tracker tracker;
    
    @TargetApi(Build.VERSION_CODES.FROYO)
	private void setupSearchView(Menu menu) {
		// Only on Honeycomb and later does the search item hold an inline SearchView, bound here
		// to this activity's searchable configuration. Turning off the iconified default keeps it
		// expanded.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
			SearchView searchView = (SearchView) menu.findItem(R.id.options_menu_search).getActionView();
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
			searchView.setIconifiedByDefault(false);
		}
	}
    
    private void showSearchResults(final String queryText) {
    	// A new adapter is built for each search. The campus header always sits at position 0, and
    	// the offset in onCreateContextMenu depends on that.
    	headerAdapter = new MergeAdapter();
    	
    	locationDatabase = CampusDatabase.getInstance(this);
    	View header = createCampusHeader(locationDatabase.getCurrentCampusName());
    	headerAdapter.addView(header);
    	
        resultCursor = locationDatabase.searchLocations(queryText);
        // Ties the cursor's lifecycle to the activity's.
        startManagingCursor(resultCursor);

        
    	final CursorAdapter adapter = new CursorAdapter(this, resultCursor) {
    		// These are the child positions newView uses inside each row: 0 holds the one-row
    		// layout and 1 holds the two-row layout.
    		final int firstIndex = 0;
    		final int secondIndex = 1;
    		
    		// Returns null when the asset cannot be opened, which leaves the row's image empty.
    		private BitmapDrawable loadIcon(Cursor cursor, ContentResolver resolver) {
    			Uri imagePath = Uri.parse(cursor.getString(cursor.getColumnIndex("image")));
        		BitmapDrawable icon = null;
				try {
					FileInputStream imageStream = resolver.openAssetFileDescriptor(imagePath, "r").createInputStream();
					icon = new BitmapDrawable(imageStream);
					imageStream.close();
				} catch (IOException e) {
					Log.d("myLog", "SearchActivity: Asset folder Image not found" );
			    	Log.d("myLog", "uri: " + imagePath.toString() );
				}    				
    			
    			return icon;
    		}
    		
    		// Both null and an empty string count as having no building number.
    		private boolean hasBuildingNumber(Cursor cursor) {
    			String buildingNum = cursor.getString(cursor.getColumnIndex("building_num"));
    			return buildingNum != null && !buildingNum.equals("");
    		}
    		
    		// queryText is already lower case and only the word is lowercased here, so the match
    		// ignores case. For example, query "lib" matches the word "Library".
    		private boolean matchesWord(Cursor cursor, String queryText) {
    			String word = cursor.getString(cursor.getColumnIndex("word"));
    			return word != null && word.toLowerCase().startsWith(queryText);
    		}
    		
			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				ViewGroup layout = (ViewGroup)view;
				// A building number or a matching keyword means a detail line is needed. In that
				// case the two-row layout at index 1 is shown and index 0 is hidden; otherwise it
				// is the other way round.
				boolean hasOneDetailRow = hasBuildingNumber(cursor) || matchesWord(cursor, queryText); 
				int hiddenIndex = hasOneDetailRow ? firstIndex : secondIndex;
				int visibleIndex = hasOneDetailRow ? secondIndex : firstIndex;
				layout.getChildAt(hiddenIndex).setVisibility(View.INVISIBLE); // Invisible instead of gone so row still takes up space.
				layout.getChildAt(visibleIndex).setVisibility(View.VISIBLE);
				View visibleRow = layout.getChildAt(visibleIndex);
				
				ImageView imageView = (ImageView)visibleRow.findViewById(R.id.icon);
				TextView titleTextView = (TextView)visibleRow.findViewById(R.id.title);
				
				imageView.setImageDrawable(loadIcon(cursor, context.getContentResolver()));
				String title = cursor.getString(cursor.getColumnIndex("title"));
				titleTextView.setText(title);
				
				// Track location's title to use as the data value in search analytics
				layout.setTag(title);

				// Guards against a visible layout that has no detail view.
				TextView detailTextView = (TextView)visibleRow.findViewById(R.id.detail);
				if(detailTextView != null) {
					// Example: building "42" with the word "library" and query "lib" gives
					// "Keyword: library [Building 42]".
					if(hasBuildingNumber(cursor) && matchesWord(cursor, queryText)) {
						String buildingNumber = cursor.getString(cursor.getColumnIndex("building_num")); 
						String keyword = cursor.getString(cursor.getColumnIndex("word"));
	        			detailTextView.setText("Keyword: " + keyword + " [Building " + buildingNumber + "]");
					} else if(hasBuildingNumber(cursor)) {
						detailTextView.setText("Building " + cursor.getString(cursor.getColumnIndex("building_num")));
					} else if(matchesWord(cursor, queryText)) {
						detailTextView.setText("Keyword: " + cursor.getString(cursor.getColumnIndex("word")));
					} else {
						// Clears any detail text left on a recycled row.
						detailTextView.setText("");
					}
				}
				
			}
			
			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				// Both layouts are stacked in one RelativeLayout so that bindView can switch
				// between them for each row by changing visibility.
				ViewGroup layout = new RelativeLayout(context);
				LayoutInflater inflater = LayoutInflater.from(context);
				layout.addView(inflater.inflate(R.layout.text_view_1image_1row, layout, false), 0);
				layout.addView(inflater.inflate(R.layout.text_view_1image_2rows, layout, false), 1);
				return layout;
			}
    	};
        
        // Logged before the list is set up, as either a query or a no-results query depending on
        // whether the cursor has any rows.
        trackQuery(queryText, resultCursor.getCount() > 0);
        
        // With one result or none, no count header is added, and onCreateContextMenu's offset
        // changes to match.
        if(resultCursor.getCount() > 1) {
        	View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ArrayList<Integer> locations = new ArrayList<Integer>();
					// Walks the whole cursor, which moves its position, and collects every result
					// id in cursor order.
					resultCursor.moveToFirst();
					while(! resultCursor.isAfterLast()) {
						locations.add(resultCursor.getInt(resultCursor.getColumnIndex("_id")));
						resultCursor.moveToNext();
					}
					tracker.send(new HitBuilders.EventBuilder()
                	.setCategory(getString(R.string.analytics_category_search))
                	.setAction(getString(R.string.analytics_action_show_all_locations))
                	.setLabel("Query: " + queryText)
                	.build());
					Intent showMapIntent = new Intent(getApplicationContext(), ShowMapActivity.class);
					showMapIntent.putIntegerArrayListExtra("location_ids", locations);
					startActivity(showMapIntent);
					// Closing the search screen means Back does not return to these results.
					finish();
				}
			};
			TextView resultCountHeader = ResultHeaders.createResultCountHeader(resultCursor.getCount(), this);
			resultCountHeader.setOnClickListener(listener);
	        headerAdapter.addView(resultCountHeader);
        }
        
        headerAdapter.addAdapter(adapter);
        // The list order is: campus header, then the count header if there is one, then the result
        // rows.
        setListAdapter(headerAdapter);
        
        ListView listView = this.getListView();
        
        listView.setHeaderDividersEnabled(true);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Track the location as a value in search analytics
				trackLocationShown((String)view.getTag());
				Intent showMapIntent = new Intent(getApplicationContext(), ShowMapActivity.class);
				ArrayList<Integer> locationIds = new ArrayList<Integer>();
				// For cursor rows the id is the _id column, and it is passed on as the location
				// id.
				locationIds.add((int)id);
				showMapIntent.putIntegerArrayListExtra("location_ids", locationIds);
				startActivity(showMapIntent);
				finish();
			}
        });
	}

	/**
	 * The label is lowercased, so queries that differ only in case are logged the same way.
	 */
	private void trackQuery(String queryText, boolean hasResults) {
		String action;
		if (hasResults) {
			action = getString(R.string.analytics_action_query);
		}
		else {
			action = getString(R.string.analytics_action_query_no_results);
		}
		tracker.send(new HitBuilders.EventBuilder()
        .setCategory(getString(R.string.analytics_category_search))
        .setAction(action)
        .setLabel(queryText.toLowerCase())
        .build());
	}
	
	private void trackLocationShown(String locationName) {
		tracker.send(new HitBuilders.EventBuilder()
        .setCategory(getString(R.string.analytics_category_search))
        .setAction(getString(R.string.analytics_action_show_location))
        .setLabel(locationName)
        .build());
	}
	
    /**
     * Builds the "<campus> Campus:" header in bold white text on the violet colour.
     */
    private View createCampusHeader(String campusName) {
		TextView campusHeader = new TextView(this);
		campusHeader.setText(campusName + " Campus:");
		campusHeader.setTextSize(16);
		campusHeader.setTextColor(Color.parseColor("#ffffff"));
		campusHeader.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		campusHeader.setPadding(8, 6, 0, 6);
		campusHeader.setBackgroundColor(getResources().getColor(R.color.uq_violet));
		return campusHeader;
    }

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Item ids 0, 1 and 2 match the items added in onCreateContextMenu.
		boolean handled = true;
		switch (item.getItemId()) {
			case 0: {// Show on Map
				Intent showInMapIntent = new Intent(getApplicationContext(), ShowMapActivity.class);
				ArrayList<Integer> locationIds = new ArrayList<Integer>();
				// Shows the map but, unlike a row click, keeps this activity open.
				locationIds.add(selectedLocation.getId());
				showInMapIntent.putIntegerArrayListExtra("location_ids", locationIds);
				startActivity(showInMapIntent);				
				break;
			}
			
			case 1: {// Location Details
				Intent locationDetailsIntent = new Intent(this, LocationDetailsActivity.class);
				locationDetailsIntent.putExtra("coord_id", selectedLocation.getCoordId());
				startActivity(locationDetailsIntent);
				break;
			}
			
			// The favourite state is read again at selection time, and the change is saved in the
			// background with no continuation.
			case 2: {// Add to or remove from Favourites
                FavouritesManager fm = FavouritesManager.getInstance(this);
                if (fm.isFavourite(selectedLocation.getId())) {
                    fm.removeFavourite(selectedLocation.getId(), null);
                }
                else {
                    fm.addFavourite(selectedLocation.getId(), null);
                }
	            break;
			}
			
			default:
				handled = false;
				break;
		}
		
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    tracker = ((UqNavApplication)getApplication()).getTracker();
	    
	    final Intent intent = getIntent();
	    String intentAction = intent.getAction();

	    // A VIEW intent carries a chosen location id as its data and is shown on the map directly;
	    // a SEARCH intent carries a query whose matching locations are listed.
	    setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
	    
        // A long press on a list row opens the menu built in onCreateContextMenu.
        registerForContextMenu(getListView());

        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            // A VIEW intent must carry a "user_query" extra. It is logged as a query with results.
            final String userQuery = intent.getExtras().get("user_query").toString();
            trackQuery(userQuery, true);
            
            String locationId = intent.getDataString();
            Intent locationIntent = new Intent(this, ShowMapActivity.class);
            ArrayList<Integer> locationIds = new ArrayList<Integer>();
            // A missing or empty data string gives an empty id list, and ShowMapActivity is still
            // opened with it.
            if (locationId != null && ! locationId.equals(""))
            	locationIds.add(Integer.parseInt(locationId));
            if (locationIds.size() > 0) {
            	locationDatabase = CampusDatabase.getInstance(this);
            	// Only the first id is looked up, to use its title as the analytics label.
            	trackLocationShown(locationDatabase.getLocationById(locationIds.get(0)).getLocationTitle());
            }
            locationIntent.putIntegerArrayListExtra("location_ids", locationIds);
            startActivity(locationIntent);
            finish();
        } else if (Intent.ACTION_SEARCH.equals(intentAction)) {
        	// Lowercased so that matchesWord and the analytics labels work in lower case.
        	query = intent.getStringExtra(SearchManager.QUERY).toLowerCase();
        	showSearchResults(query);
        }
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int count = resultCursor.getCount();
        // If the count is greater than 1, then a "x results found" header is added
        // to the ListView. Therefore, the listPosition must be offset by 2.
        // ListViews have header positions from 0 to (numHeaderViews - 1)
        int listPosition = (count > 1) ? 2 : 1;
        // Example: with 3 results, the headers fill positions 0 and 1, so list position 2 maps to
        // cursor row 0.
        resultCursor.moveToPosition(info.position - listPosition);
        selectedLocation = locationDatabase.getLocationById(resultCursor.getInt(resultCursor.getColumnIndex("_id")));
        menu.setHeaderTitle(selectedLocation.getLocationTitle());
        
        // The group id is the location id, and item ids 0, 1 and 2 pick the case in
        // onContextItemSelected.
        menu.add(selectedLocation.getId(), 0, 0, "Show on Map");
        menu.add(selectedLocation.getId(), 1, 1, "Location Details");
        // The label matches the current state, and the same item id toggles whichever way applies.
        if (FavouritesManager.getInstance(this).isFavourite(selectedLocation.getId())) {
        	menu.add(selectedLocation.getId(), 2, 2, "Remove from Favourites");
        }
        else {
        	menu.add(selectedLocation.getId(), 2, 2, "Add as a Favourite");
        }
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// The global menu is inflated first, then this screen's own menu, and only then the
		// SearchView setup, which needs the search item to exist.
		OptionsMenuHelper.inflateGlobalMenu(menu, this);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.show_map_options_menu, menu);
        setupSearchView(menu);
        return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every selection goes to the shared helper, including the up button that onCreate
		// enables.
		return OptionsMenuHelper.handleOptionsItem(item, this);
	}
	
	@Override 
	protected void onResume() {
		super.onResume();
	    // Get tracker.
		if (tracker == null)
		{
			tracker = ((UqNavApplication)getApplication()).getTracker();
		}
	}
	
	@Override
	  protected void onStart() {
	    super.onStart();

	    // Report the activity start to analytics
	    analytics = GoogleAnalytics.getInstance(this);
	    analytics.reportActivityStart(this);
	  }

	  @Override
	  protected void onStop() {
	    super.onStop();

	    // Stop the analytics tracking 
	    if ( analytics == null )
	    	analytics = GoogleAnalytics.getInstance(this);
	    // Pairs with the reportActivityStart call in onStart.
	    analytics.reportActivityStop(this);
	  }
}
