/*
 * Lists web links from the campus database under a single "Links" header, and reloads them from a
 * fresh cursor on every resume. Each row shows a link's name and URL. Tapping a row sends an
 * analytics event and opens the URL with ACTION_VIEW. The activity manages the current cursor, and
 * loadLinks closes the previous one when it replaces it. The options menu is rebuilt from the
 * shared global menu each time it is prepared.
 */
package au.edu.uq.uqnav;

import android.annotation.TargetApi;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import au.edu.uq.uqnav.util.ActionBarListActivity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;

public class LinksActivity extends ActionBarListActivity {
	
	// Analytics
	private GoogleAnalytics analytics;
	
	// The links cursor of the last load
	private Cursor links;
	
	/**
	 * Configure search for the specified action bar menu.
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	private void configureSearch(Menu menu) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);   
			SearchView searchView = (SearchView) menu.findItem(R.id.options_menu_search).getActionView();
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
			searchView.setIconifiedByDefault(false);
		}
	}
	
	/**
	 * Loads the links from the campus database into a custom cursor adapter and inserts them into the current list view.
	 */
	private void loadLinks() {

		// The activity manages the cursor, so it is handled with the activity lifecycle; only the
		// cursor of an earlier load, which this one replaces, is closed here.
		Cursor list = CampusDatabase.getInstance(this).queryLinks();
		if (links != null) {
			stopManagingCursor(links);
			links.close();
		}
		links = list;
		startManagingCursor(list);

		ListView listView = this.getListView();
		
		// Add Header
		if (listView.getHeaderViewsCount() == 0) {
			TextView textview = new TextView(this);
			textview.setText("Links");
			textview.setTextSize(20);
			textview.setTextColor(Color.parseColor("#ffffff"));
			textview.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			textview.setPadding(8, 8, 0, 8);
			textview.setBackgroundColor(getResources().getColor(R.color.uq_violet));
			listView.addHeaderView(textview);
		}
		
		// This listener only logs the id. Opening a link is handled by the click listener that
		// bindView sets on each row view.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.d("CLICK","Result "+ id+ " ");
			}
		});

		// Any exception while building the adapter is printed, and the list keeps its previous
		// adapter.
		try {
			CursorAdapter adapter = new CursorAdapter(this, list) {
				@Override
				public void bindView(View view, Context context, Cursor cursor) {
					TextView title = (TextView) view.findViewById(R.id.title);
					TextView url = (TextView) view.findViewById(R.id.url);
					// Glue caption to view.
					if (title != null) {
						// Reads the "name" and "url" columns of the cursor's current row.
						title.setText(cursor.getString(cursor.getColumnIndex("name")));
						final String web_url = cursor.getString(cursor.getColumnIndex("url"));
						// Rows are reused as the list scrolls, so the listener is set again on
						// every bind and captures the URL of the row currently shown.
						view.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								((UqNavApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder()
					                .setCategory(getString(R.string.analytics_category_links))  // Event category
					                .setAction(getString(R.string.analytics_action_select))  // Event action
					                .setLabel(web_url)   // Event label
					                .build());  // Build the event

								Intent urlIntent=new Intent(Intent.ACTION_VIEW, Uri.parse(web_url));
								startActivity(urlIntent);
							}
						});
						url.setText(web_url);
					}
					
				}
				@Override
				public View newView(Context context, Cursor cursor, ViewGroup parent) {
					final LayoutInflater inflater = LayoutInflater.from(context);
					final View view = inflater.inflate(R.layout.links, parent, false);
					// The new view is filled in straight away with the cursor's current row.
					bindView(view, context, cursor);
					return (view);
				}
				
			};

			this.setListAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.print("EXCEPTION ERROR - " + e);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu items are added in onPrepareOptionsMenu instead, each time the menu is shown.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return OptionsMenuHelper.handleOptionsItem(item, this);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The global group is removed before being inflated again so its items are not duplicated.
		menu.removeGroup(R.id.options_menu_group_global);
		OptionsMenuHelper.inflateGlobalMenu(menu, this);
		configureSearch(menu);
		return true;
	}
	
	@Override
	public void onResume() {
		// Links are queried again on every resume, before the superclass's onResume runs.
		loadLinks();
		super.onResume();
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
		// Covers the case where onStart did not set the instance, so the stop is still reported.
		if (analytics == null) {
			analytics = GoogleAnalytics.getInstance(this);
		}
		analytics.reportActivityStop(this);
	}
}
