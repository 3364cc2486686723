package au.edu.uq.uqnav;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.edu.uq.uqnav.util.StringUtils;

import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

/**
 * Manages the view of the location details screen in the UqNav application.
 */
public class LocationDetailsActivity extends MapActivity 
{
	
	/*
	 * An analytics tracker instance familiar to the application as a whole
	 */
	private Tracker tracker;
	
	private GoogleAnalytics analytics;
	
	/**
	 * Simple structure defining a favourites button, and updating the button as required.
	 */
	private static class FavouriteButtonHandler implements View.OnClickListener
	{

		/**
		 * Keeps its own favourite state in sync with FavouritesManager through refresh, which is
		 * called after every change.
		 */
		private final Button button;
		private final int locationId;
		private final FavouritesManager favourites;
		private boolean isFavourite;

		FavouriteButtonHandler(Context context, Button button, int locationId) {
			if (context == null || button == null) {
				throw (new NullPointerException());
			}
			
			this.button = button;
			this.locationId = locationId;
			this.favourites = FavouritesManager.getInstance(context);	

			// Configure the button when clicked.
			this.button.setOnClickListener(this);
			
			// Initialise the button's representation
			refresh();
		}
		
		/**
		 * Refreshes the button's representation so it accurately reflects whether or not the
		 * location is currently considered a favourite.
		 */
		void refresh() {

			// Text reflects the stored state: "Remove Favourite" when favourited, otherwise "Add
			// to Favourites".
			this.isFavourite = favourites.isFavourite(this.locationId);
            if (isFavourite) {
                button.setText("Remove Favourite");
            } else {
                button.setText("Add to Favourites");
            }
		}
			
		@Override
		public void onClick(View view) {
			
			// Toggles the favourite state in response to being clicked.
			Runnable handler = new Runnable() {
				public void run() {
					refresh();
				}
			};
			if (isFavourite) {
				favourites.removeFavourite(locationId, handler);
			} else {
				favourites.addFavourite(locationId, handler);
			}
			
		}
	}
	
	private FavouriteButtonHandler favouriteButton;
	
	/**
	 * Creates a styled label for a metadata item.
	 */
	private View createLabelView(String name) {
		TextView labelView = new TextView(this);

		labelView.setText(name);
		labelView.setTextSize(20);
		labelView.setTextColor(getResources().getColor(R.color.uq_violet));
		labelView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		labelView.setPadding(8, 5, 0, 5);

		return labelView;
	}

	/**
	 * Creates a styled detail content view for a metadata item.
	 */
	private View createDetailView(String name, String value) {
		TextView detailView = new TextView(this);

		detailView.setTextSize(16);
		detailView.setPadding(8, 6, 0, 18);
		detailView.setSingleLine(false);
		detailView.setAutoLinkMask(Linkify.ALL);
		detailView.setText(value);
		
		// Add margin bottom :)
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, 32);
		detailView.setLayoutParams(params);

		// Linkify and filter phone numbers.
		Linkify.addLinks(detailView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);
		// Optional "+country" and "(area)" parts, then digits with dashes, spaces or dots,
		// starting and ending on a digit, for example +61 (7) 3365 1111.
		Pattern PHONE_PATTERN = Pattern.compile("(\\+[0-9]+[\\- \\.]*)?"
				+ "(\\([0-9]+\\)[\\- \\.]*)?"
				+ "([0-9][0-9\\- \\.]+[0-9])");
		Linkify.addLinks(detailView, PHONE_PATTERN, "tel:", Linkify.sPhoneNumberMatchFilter, null);

		return detailView;
	}

	/**
	 * Open the specified asset.
	 */
	private InputStream openAsset(String path) 
	{
		// Returns null when the path is null or the asset cannot be opened, so callers can try
		// another image.
		InputStream asset = null;
		if (path != null) {
			try {
				asset = getAssets().open(path);
			} catch (IOException exception) {
				// Asset does not exist.
			}		
		}
		return(asset);
	}
	
	/**
	 * Determines whether or not a route is present on the current map view.
	 * 
	 * <p>
	 * Always false since no routes are ever displayed.
	 * </p>
	 */
	protected boolean isRouteDisplayed() 
	{
		return(false);
	}
	
	/**
	 * Creates the location details activity view.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// getExtras is used without a null check, so both extras must be supplied by the caller.
		int coord_id = this.getIntent().getExtras().getInt("coord_id");
		int location_id = this.getIntent().getExtras().getInt("location_id");
		
		final CampusDatabase database = CampusDatabase.getInstance(this);
		
		UqLocation location;
				
		// Look up by location id when no coordinate id was given
		if (coord_id == -1) {
			location = database.getLocationById(location_id);
		} else {
			location = database.getLocationByCoordinateId(coord_id);
		}
	
		
		LayoutInflater factory = LayoutInflater.from(this);
		
		final View details = factory.inflate(R.layout.location_details, null, false);
		
		// Sets the location title
		TextView building_title = (TextView) details.findViewById(R.id.dv_location_title);
		
		//Adding the building number
		TextView building_number = (TextView) details.findViewById(R.id.dv_building_number);
		LinearLayout image_or_map = (LinearLayout) details.findViewById(R.id.dv_layout_map_or_image);
		Button favourite_button = (Button) details.findViewById(R.id.dv_button_favourites);
		Button email_button = (Button) details.findViewById(R.id.dv_button_email);
		LinearLayout information = (LinearLayout) details.findViewById(R.id.dv_layout_location_information);
		
		building_title.setText(location.getLocationTitle());
		
		// reduces the text size to fit more characters
		if (location.getLocationTitle().length() > 20) {
			building_title.setTextSize(18);
		}
		
		// A building, or any location with a dynamic attribute, shows "Building " plus that
		// attribute; otherwise the row is collapsed to zero height.
		if (location.isBuilding() || !StringUtils.isEmpty(location.getDynamicAttribute())) {
            building_number.setText("Building "+location.getDynamicAttribute());
        } else {
            building_number.setHeight(0);
            building_number.setPadding(0, 0, 0, 0);
            building_number.setText("");
        }
		
		// Determine whether or not the drawable(image) for the specific location is present.
		InputStream stream = openAsset("location_images/loc_" + location.getId() + ".jpg");
		if (stream == null && location.hasParent()) {
			// Maybe the image is assigned to the parent?
			stream = openAsset("location_images/loc_" + location.getParentId() + ".jpg");
		}
		
		if (stream != null) {
			Log.d("myLog", "LocationDetailsActivity: Using asset image");
			//Image exists...load this
			final Drawable img = new BitmapDrawable(stream);
			try {
				stream.close();
			} catch (IOException exception) {
				// The image is already read.
			}
			ImageView imgView = new ImageView(getApplicationContext());
			imgView.setFocusable(false);
			imgView.setImageDrawable(img);
			imgView.setAdjustViewBounds(true);
			imgView.setLayoutParams(new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.FILL_PARENT));
			image_or_map.addView(imgView,LayoutParams.FILL_PARENT);
		} else {
			// if we do not have an image, show an aerial photograph of the location
			Log.d("myLog", "LocationDetailsActivity: Using location map");
			// Without an image, a satellite map centred on the location at zoom 20 is shown
			// instead.
			final MapView mapView = new MapView(this, getString(R.string.maps_api_key));
			mapView.setFocusable(false);
			mapView.setSatellite(true);
			mapView.getController().setCenter(location.toGeoPoint());
			mapView.getController().setZoom(20);
			mapView.setLayoutParams(new LinearLayout.LayoutParams(
									LayoutParams.FILL_PARENT,
									LayoutParams.FILL_PARENT));
			image_or_map.addView(mapView,LayoutParams.FILL_PARENT);
		}
		
		this.favouriteButton = new FavouriteButtonHandler(this, favourite_button, location.getId());

		final UqLocation shared = location;
		
		// Share location on Google Maps with your social media sharing application of choice
		email_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				String subject = "Google Maps Link - " + shared.getLocationTitle();
				// Spaces in the title are encoded as %20, and "@lat,lng" is appended so the link
				// points at the coordinates.
				String text = "http://maps.google.com/maps?q=" +
						shared.getLocationTitle().replaceAll(" ", "%20") + "@" +
						shared.getLatitude() + "," + shared.getLongitude() + "\n\nSent from UQnav";
				try {
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
					emailIntent.setType("text/plain");
					emailIntent.putExtra(Intent.EXTRA_TEXT, text);
					startActivity(emailIntent);

					// The share event is recorded only after startActivity returns without an
					// exception.
					tracker.send(new HitBuilders.EventBuilder()
						.setCategory(getString(R.string.analytics_category_location_info))
						.setAction(getString(R.string.analytics_action_share))
						.setLabel(shared.getLocationTitle())
						.build());
				} catch (Exception e) {
					Log.d("myLog", "Sheitzer, an exception was thrown");
					//The user doesn't have any application that support text/plain message as you are trying
				}
            }
        });

		if (location.hasParent()) {
			
			// Define a simple case of parent and child as metadata content items.
			// The parent is the building within the vicinity of the current location.
			
			UqLocation parent = database.getLocationById(location.getParentId());
			String name = getString(R.string.label_located_near);
			information.addView(createLabelView(name));
			information.addView(createDetailView(name, parent.getLocationTitle()));
		}

		// Add all of the selected location metadata.

		Cursor metadata = database.queryMetaData(location.getCoordId());
		// Rows are read from first to after last; an empty cursor adds no metadata.
		metadata.moveToFirst();
		
		while (!metadata.isAfterLast()) {
			String name = metadata.getString(metadata.getColumnIndex("name"));

			// Skip the location's youtube entry.
			if (!name.toLowerCase().equals("youtube")) {

				information.addView(createLabelView(name));

				String value = metadata.getString(metadata.getColumnIndex("value"));
				information.addView(createDetailView(name, value));

			}

			metadata.moveToNext();
		}
		metadata.close();
		
		
		// Update the view.
		setContentView(details);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return OptionsMenuHelper.handleOptionsItem(item, this);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.removeGroup(R.id.options_menu_group_global);
		OptionsMenuHelper.inflateGlobalMenu(menu, this);
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the favourite state, since it may have been changed on another screen while
		// this one was paused.
		this.favouriteButton.refresh();

		this.tracker = ((UqNavApplication) getApplication()).getTracker();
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
		if (analytics == null) {
			analytics = GoogleAnalytics.getInstance(this);
		}
		analytics.reportActivityStop(this);
	}
}
