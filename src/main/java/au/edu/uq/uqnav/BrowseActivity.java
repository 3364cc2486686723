/*
 * Lists the location types of the current campus. Each resume builds a new MergeAdapter holding a
 * header view with the campus name, then a CursorAdapter over CampusDatabase's primary types. Each
 * row shows an icon found by its type code, and the row's type name is stored as the view tag.
 * Tapping a row sends an analytics event labelled with that tag and opens LocationsActivity with
 * the row id. The options menu is rebuilt each time it is prepared, and analytics start and stop
 * reporting are paired across onStart and onStop.
 */
package au.edu.uq.uqnav;

import android.annotation.TargetApi;
import android.app.SearchManager;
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import au.edu.uq.uqnav.util.ActionBarListActivity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.commonsware.cwac.merge.MergeAdapter;

import com.google.android.gms.analytics.HitBuilders;

import java.io.IOException;
import java.io.InputStream;

public class BrowseActivity extends ActionBarListActivity {
	
	/**
	 * Replaced in every onResume before populateSearchResults fills it, so the header sits at
	 * position 0 followed by one row per cursor row.
	 */
	private MergeAdapter resultsAdapter;

	/**
	 * Set in onStart; onStop fetches the instance itself if this is still null.
	 */
	private GoogleAnalytics analytics;

	/**
	 * A campus name X gives the text "X Campus:". Padding values are raw pixels, while the text
	 * size is in sp.
	 */
	private View createHeaderView(String campusName) {
		TextView header = new TextView(this);
		header.setText(campusName + " Campus:");
		header.setTextSize(16);
		header.setTextColor(Color.parseColor("#ffffff"));
		header.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		header.setPadding(8, 4, 0, 4);
		header.setBackgroundColor(getResources().getColor(R.color.uq_violet));
		return header;
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	private void configureSearchView(final Menu menu) {
		// The SearchView is set up only on API 11 and up. It expects options_menu_search to
		// already be in the menu, which is why onPrepareOptionsMenu calls this after inflating the
		// global menu.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
			final SearchView searchView = (SearchView) menu.findItem(R.id.options_menu_search).getActionView();
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
			searchView.setIconifiedByDefault(false);
		}
	}

	/**
	 * Fills resultsAdapter with a header plus one row per primary type. Called on every resume, so
	 * it expects a fresh MergeAdapter each time.
	 */
	private void populateSearchResults() {
		final CampusDatabase database = CampusDatabase.getInstance(this);

		// The header is added before the cursor adapter, so it takes list position 0.
		this.resultsAdapter.addView(createHeaderView(database.getCurrentCampusName()));

		final Cursor cursor = database.queryPrimaryTypes();
		// The cursor's lifecycle is handed to the activity, so it is not closed here.
		startManagingCursor(cursor);

		// Binding reads the type_code and type_name columns. A type_code of x loads
		// drawable/icon_type_x from this package.
		CursorAdapter adapter = new CursorAdapter(this, cursor) {
			@Override
			public void bindView(final View view, final Context context, final Cursor cursor) {
				final ImageView imageView = (ImageView) view.findViewById(R.id.icon);
				final TextView textView = (TextView) view.findViewById(R.id.title);

				// A missing icon makes openInputStream throw an IOException; only a debug line is
				// logged and the row is still bound.
				try {
					// Get input stream of the asset
					InputStream inputStream = context.getContentResolver().openInputStream(Uri.parse(String.format(
							"android.resource://%s/drawable/icon_type_%s", getApplicationContext().getPackageName(), cursor
									.getString(cursor.getColumnIndex("type_code")))));
					// Load the asset as a Bitmap and it into an ImageView
					imageView.setImageDrawable(new BitmapDrawable(inputStream));
					inputStream.close();

				} catch (IOException e) {
					Log.d("myLog", "BrowseActivity: Asset folder Image not found: "
							+ cursor.getString(cursor.getColumnIndex("type_code")));
				}

				// The type name goes into the view tag because the click listener reads it back as
				// the analytics label. Without the title view, the tag stays unset.
				if (textView != null) {
					final String typeNameString = cursor.getString(cursor.getColumnIndex("type_name"));
					view.setTag(typeNameString);
					textView.setText(typeNameString);
				}
			}

			@Override
			public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
				// Inflates with the parent only for layout params and does not attach the row.
				final View view = LayoutInflater.from(context).inflate(R.layout.text_view_1image_1row, parent, false);

				bindView(view, context, cursor);

				return view;
			}
		};

		this.resultsAdapter.addAdapter(adapter);

		setListAdapter(this.resultsAdapter);

		// For cursor rows, CursorAdapter supplies the cursor's _id value as the id, which is
		// narrowed to int and sent as location_type_id.
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				UqNavApplication application = (UqNavApplication) getApplication();
				application.getTracker().send(new HitBuilders.EventBuilder()
						.setCategory(getString(R.string.analytics_category_search))
						.setAction(getString(R.string.analytics_action_select_type)).setLabel((String) v.getTag()).build());

				Intent locationsActivityIntent = new Intent(BrowseActivity.this, LocationsActivity.class);
				locationsActivityIntent.putExtra("location_type_id", (int) id);
				startActivity(locationsActivityIntent);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Shows the up affordance; its handling falls to OptionsMenuHelper.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu ignoredMenu) {
		// Nothing is inflated here; items are added in onPrepareOptionsMenu, which runs each time
		// the menu is shown.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		return OptionsMenuHelper.handleOptionsItem(menuItem, this);
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Removing the group first keeps repeated prepares from stacking duplicate global items.
		menu.removeGroup(R.id.options_menu_group_global);
		OptionsMenuHelper.inflateGlobalMenu(menu, this);
		configureSearchView(menu);
		return true;
	}

	@Override
	public void onResume() {
		// A fresh adapter each resume prevents a second header and row set from being appended to
		// the previous ones.
		this.resultsAdapter = new MergeAdapter();

		populateSearchResults();
		setListAdapter(this.resultsAdapter);

		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();

		this.analytics = GoogleAnalytics.getInstance(this);
		this.analytics.reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Guards the case where onStop runs without this field having been set in onStart.
		if (this.analytics == null) {
			this.analytics = GoogleAnalytics.getInstance(this);
		}

		this.analytics.reportActivityStop(this);
	}
}
