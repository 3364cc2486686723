/*
 * Lists the campus locations of one type and opens them on a map, in a details screen or in the
 * favourites list. Each onResume fetches the analytics tracker and then calls loadLocations, which
 * rebuilds the list adapter from a fresh database cursor. The list is a MergeAdapter holding a
 * campus header, a clickable result-count header when there is more than one row, and a cursor
 * adapter whose rows switch between a one-line and a two-line layout. Row taps and the count
 * header send an analytics event and start ShowMapActivity with a list of location ids. A long
 * press maps the list position back onto the cursor and stores the row in selectedLocation, which
 * onContextItemSelected then acts on.
 */
package au.edu.uq.uqnav;

import android.annotation.TargetApi;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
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

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.commonsware.cwac.merge.MergeAdapter;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class LocationsActivity extends ActionBarListActivity
{
    /**
     * Set in onCreateContextMenu and read in onContextItemSelected, so the menu must be built
     * before an item is chosen.
     */
    private UqLocation selectedLocation;
    private CampusDatabase database;
    /**
     * Replaced with a new instance on every loadLocations call, so headers and rows are rebuilt
     * each time the activity resumes.
     */
    private MergeAdapter concatAdapter;
    private Tracker analyticsTracker;
    private GoogleAnalytics analytics;
    /**
     * Shared by the row adapter, the count header's click listener and the context menu; each of
     * them moves its position.
     */
    private Cursor locationCursor;

    /**
     * Builds a bold white header on the violet colour, reading "<campus> Campus:".
     */
    private View createCampusHeader(String campusName)
    {
        TextView t = new TextView(this);
        t.setText(campusName + " Campus:");
        t.setTextSize(16);
        t.setTextColor(Color.parseColor("#ffffff"));
        t.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        t.setPadding(8,6,0,6);
        t.setBackgroundColor(getResources().getColor(R.color.uq_violet));

        return t;
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    private void setupSearchView(Menu menu)
    {
        // The SearchView action view is only set up on Honeycomb and later; on older platforms the
        // search menu item is left as inflated.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
            SearchView searchView = (SearchView) menu.findItem(R.id.options_menu_search).getActionView();
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setIconifiedByDefault(false);
        }

    }

    /**
     * The launching intent must carry extras with "location_type_id"; if that key is absent,
     * getInt returns 0.
     */
    private void loadLocations()
    {
        concatAdapter = new MergeAdapter();

        Intent i = getIntent();
        final int locationTypeId = i.getExtras().getInt("location_type_id");

        database = CampusDatabase.getInstance(this);
        View campusHeader = createCampusHeader(database.getCurrentCampusName());
        // The campus header is always list position 0, which is why onCreateContextMenu subtracts
        // a header offset before reading the cursor.
        concatAdapter.addView(campusHeader);

        //Create a database cursor
        locationCursor = database.queryLocationsByType(locationTypeId);
        // Ties the cursor's deactivate, requery and close to the activity lifecycle.
        startManagingCursor(locationCursor);


        //Create a list adapter
        CursorAdapter dataAdapter = new CursorAdapter(this, locationCursor)
        {
            // Child indices inside the RelativeLayout built by newView; bindView relies on the
            // same order.
            final int singleRowChild = 0;
            final int doubleRowChild = 1;

            // The "code" column picks the drawable, so code X resolves to drawable/icon_type_X in
            // this package. On an IOException the result is null and the row shows no icon.
            private BitmapDrawable loadIcon(Cursor cursor, ContentResolver contentResolver)
            {
                BitmapDrawable iconDrawable = null;
                // Resource uri of the icon for this location type
                Uri uri = Uri.parse(String.format("android.resource://%s/drawable/icon_type_%s", getApplicationContext().getPackageName(), cursor.getString(cursor.getColumnIndex("code"))));
                try
                {
                    AssetFileDescriptor assetFile = contentResolver.openAssetFileDescriptor(uri, "r");
                    FileInputStream instream = assetFile.createInputStream();
                    iconDrawable = new BitmapDrawable(instream);
                    // Closing the stream closes its asset descriptor too.
                    instream.close();
                }
                catch (IOException ioe)
                {
                    Log.d("myLog", "LocationsActivity: Asset folder Image not found");
                    Log.d("myLog", "uri: " + uri.toString());
                }

                return iconDrawable;
            }

            // True only for a non-null, non-empty building_num, so a blank string counts as no
            // building.
            private boolean hasBuilding(Cursor cursor)
            {
                String buildingName = cursor.getString(cursor.getColumnIndex("building_num"));
                return buildingName != null && !buildingName.equals("");
            }

            // Recycled views may come from a row of the other kind, so both children get their
            // visibility set on every bind.
            @Override
            public void bindView(View view, Context context, Cursor cursor)
            {
                // Getting reference to the ViewGroup holding both row layouts
                ViewGroup rowSwitch = (ViewGroup)view;

                // Storing a boolean depending on whether the building number is set
                boolean hasBuilding = hasBuilding(cursor);

                // Hiding the row layout that is not used
                rowSwitch.getChildAt(hasBuilding ? singleRowChild : doubleRowChild).setVisibility(View.INVISIBLE);
                // Showing the row layout that is used
                rowSwitch.getChildAt(hasBuilding ? doubleRowChild : singleRowChild).setVisibility(View.VISIBLE);

                // Retrieving a reference to the active child view which we need to style
                View actualView = rowSwitch.getChildAt( hasBuilding ? doubleRowChild : singleRowChild );

                // Getting references to the icon and title sub-views of the active view
                ImageView locationIcon = (ImageView) actualView.findViewById(R.id.icon);
                TextView locationTitle = (TextView) actualView.findViewById(R.id.title);

                // Setting the icon
                BitmapDrawable icon = loadIcon(cursor, context.getContentResolver());
                locationIcon.setImageDrawable(icon);

                // Setting the title
                String title = cursor.getString(cursor.getColumnIndex("title"));
                locationTitle.setText(title);

                // Getting a references to the rowSwitch and storing the
                // title as a tag so it can be used later by google analytics
                rowSwitch.setTag(title);

                //Set building number if there is one
                TextView buildingText = (TextView) actualView.findViewById(R.id.detail);
                // The detail view is looked up in whichever child is active, so a layout without
                // R.id.detail is skipped.
                if(buildingText != null)
                {
                    // hasBuilding is evaluated again here on the same row, so it gives the same
                    // result as the choice of child above.
                    if(hasBuilding(cursor))
                    {
                        String buildingNumber = cursor.getString(cursor.getColumnIndex("building_num"));
                        buildingText.setText("Building " + buildingNumber);
                    }
                    else
                    {
                        buildingText.setText("");
                    }
                }
            }

            // Each row view holds both layouts, added at the singleRowChild and doubleRowChild
            // indices that bindView expects.
            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent)
            {
                // Creating a switch view
                ViewGroup rowSwitch = new RelativeLayout(context);
                LayoutInflater inflater = LayoutInflater.from(context);
                // Inflating and adding a 1 line high list entry
                rowSwitch.addView(inflater.inflate(R.layout.text_view_1image_1row, rowSwitch, false),singleRowChild);
                // Inflating and adding a 2 line high list entry
                rowSwitch.addView(inflater.inflate(R.layout.text_view_1image_2rows, rowSwitch, false),doubleRowChild);
                return rowSwitch;
            }
        };

        // The count header is only added for more than one location, so data rows start at list
        // position 2 in that case and at 1 otherwise.
        if( locationCursor.getCount() > 1 )
        {
            View.OnClickListener onClickAllListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    ArrayList<Integer> ids = new ArrayList<Integer>();

                    // Walks the whole shared cursor to collect every _id, leaving it after the
                    // last row.
                    locationCursor.moveToFirst();
                    while( !locationCursor.isAfterLast() )
                    {
                        ids.add(locationCursor.getInt(locationCursor.getColumnIndex("_id")));
                        locationCursor.moveToNext();
                    }

                    //Google analytics
                    analyticsTracker.send(
                            new HitBuilders.EventBuilder()
                                    .setCategory(getString(R.string.analytics_category_search))
                                    .setAction(getString(R.string.analytics_action_show_all_locations))
                                    .setLabel(database.getTypeName(locationTypeId))
                                    .build()
                    );

                    Intent intent = new Intent(getApplicationContext(),ShowMapActivity.class);
                    intent.putIntegerArrayListExtra("location_ids",ids);
                    startActivity(intent);
                }
            };

            TextView resultHeader = ResultHeaders.createResultCountHeader(locationCursor.getCount(), this);
            resultHeader.setOnClickListener(onClickAllListener);
            concatAdapter.addView(resultHeader);
        }


        // Added after the header views, so data rows follow them in the list.
        concatAdapter.addAdapter(dataAdapter);

        setListAdapter(concatAdapter);

        ListView listView = getListView();
        listView.setHeaderDividersEnabled(true);
        // For cursor rows the id passed in is the _id column from the cursor adapter, so it can be
        // sent straight to the map.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                //Google analytics
                analyticsTracker.send(
                        new HitBuilders.EventBuilder()
                                .setCategory(getString(R.string.analytics_category_search))
                                .setAction(getString(R.string.analytics_action_show_location))
                                .setLabel((String) view.getTag())
                                .build()
                );


                Intent intent = new Intent(getApplicationContext(),ShowMapActivity.class);
                ArrayList<Integer> id_list = new ArrayList<Integer>();
                // Narrowed to int because the map takes an ArrayList of Integer.
                id_list.add((int)id);
                intent.putIntegerArrayListExtra("location_ids",id_list);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem)
    {
        // Item ids 0 to 2 match those added in onCreateContextMenu.
        switch(menuItem.getItemId())
        {
            case 0://Show on map
            {
                Intent intent = new Intent(getApplicationContext(),ShowMapActivity.class);
                ArrayList<Integer> id_list = new ArrayList<Integer>();
                id_list.add(selectedLocation.getId());
                intent.putIntegerArrayListExtra("location_ids",id_list);
                startActivity(intent);
                return true;
            }
            case 1://Details
            {
                Intent intent = new Intent(this,LocationDetailsActivity.class);
                intent.putExtra("coord_id",selectedLocation.getCoordId());
                startActivity(intent);
                return true;
            }
            case 2://Add to or remove from Favourites
            {
                // Toggles membership, so the same item adds or removes depending on the current
                // state.
                FavouritesManager favourites = FavouritesManager.getInstance(this);

                if(favourites.isFavourite(selectedLocation.getId()))
                {
                    favourites.removeFavourite(selectedLocation.getId(),null);
                }
                else
                {
                    favourites.addFavourite(selectedLocation.getId(), null);
                }

                return true;
            }
        }

        // Returning false lets other handlers process items not matched above.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Long presses on list rows trigger onCreateContextMenu.
        registerForContextMenu(getListView());

        //ActionBar setup
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // For 3 locations, the campus header is at 0, the count header at 1 and the first row at
        // 2, so position 2 minus 2 gives cursor row 0. With 1 location, position 1 minus 1 gives
        // row 0.
        int headerOffset = locationCursor.getCount() > 1 ? 2 : 1;
        locationCursor.moveToPosition(info.position-headerOffset);

        int locationId = locationCursor.getInt(locationCursor.getColumnIndex("_id"));
        selectedLocation = database.getLocationById(locationId);

        menu.setHeaderTitle(selectedLocation.getLocationTitle());
        // The group id is the location id; the item id is what onContextItemSelected switches on.
        menu.add(selectedLocation.getId(), 0, 0, "Show on Map");
        menu.add(selectedLocation.getId(), 1, 1, "Location Details");

        // The favourite state is read now, so the label matches what item 2 will do.
        if(FavouritesManager.getInstance(this).isFavourite(selectedLocation.getId()))
        {
            menu.add(selectedLocation.getId(), 2, 2, "Remove from Favourites");
        }
        else
        {
            menu.add(selectedLocation.getId(), 2, 2, "Add as a Favourite");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returns true without inflating anything; the items are built in onPrepareOptionsMenu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return OptionsMenuHelper.handleOptionsItem(item, this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Removing the global group first stops repeated prepares from adding its items twice.
        menu.removeGroup(R.id.options_menu_group_global);
        OptionsMenuHelper.inflateGlobalMenu(menu, this);
        setupSearchView(menu);
        return true;
    }

    @Override
    public void onResume()
    {

        // The tracker must be set before loadLocations, because the click listeners it installs
        // send events through it.
        analyticsTracker = ((UqNavApplication)getApplication()).getTracker();
        loadLocations();
        super.onResume();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        analytics = GoogleAnalytics.getInstance(this);
        analytics.reportActivityStart(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Fetches the instance again if analytics was not assigned by onStart.
        if(analytics == null) analytics = GoogleAnalytics.getInstance(this);
        analytics.reportActivityStop(this);
    }
}
