/*
 * Shows a sideways gallery of campus images, with arrow buttons and a campus label; tapping an
 * image opens BrowseActivity. The selected gallery position is shared through AppSession.
 * CampusGallery writes it on scroll and calls back into this activity, while the arrows write it
 * through shiftCampus, and currentIndex is kept in step with it. Gallery positions map to drawable
 * names through toDisplayIndex, which skips AppSession.skipIndex. On SDK versions above 28, a
 * notice replaces the label, and no listeners, arrows or scroll callbacks are installed. onPause
 * saves the session's campus id to SettingsStore.
 */
package au.edu.uq.uqnav;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.regex.Pattern;

public class CampusActivity extends AppCompatActivity {

	/**
	 * Has campusCount items, each item and id being its position. Every getView call builds a new
	 * ImageView and does not use convertView.
	 */
	public class CampusImageAdapter extends BaseAdapter {
		private final Context context;

		public CampusImageAdapter(final Context context) {
			this.context = context;
		}

		public int getCount() {
			return CampusActivity.this.campusCount;
		}

		public Object getItem(final int position) {
			return position;
		}

		public long getItemId(final int position) {
			return position;
		}

		// returns a new ImageView to be displayed,
		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			// Create a new ImageView and set it's properties
			ImageView imageView = new ImageView(this.context);
			// The size comes from setupGallery, which sets both fields before it attaches this
			// adapter.
			imageView.setLayoutParams(new Gallery.LayoutParams(CampusActivity.this.imageWidth,
					CampusActivity.this.imageHeight));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			try {
				// With skipIndex 1, position 2 maps to display index 3, so the URI names drawable
				// campus_3.
				Uri assetUri = Uri.parse(String.format("android.resource://%s/drawable/campus_%s",
						getApplicationContext().getPackageName(), toDisplayIndex(position)));
				AssetFileDescriptor assetDescriptor = this.context.getContentResolver().openAssetFileDescriptor(assetUri, "r");
				// Get input stream of the asset
				FileInputStream inputStream = assetDescriptor.createInputStream();
				// Load the asset as a Bitmap and it into an ImageView
				imageView.setImageDrawable(new BitmapDrawable(inputStream));
				// Closing the stream closes its asset descriptor too.
				inputStream.close();

			} catch (IOException e) {
				// On failure the ImageView is returned without an image.
				Log.d("myLog", "CampusActivity: Asset folder Image not found");
			}

			return imageView;
		}
	}

	CampusGallery campusGallery;

	/**
	 * The gallery position of the selected campus. It is kept equal to AppSession's index by
	 * shiftCampus and by reloadCurrentIndex after a scroll.
	 */
	int currentIndex;
	/**
	 * Taken from getOtherCampusCount; it sets both the gallery size and where the right arrow
	 * hides.
	 */
	int campusCount;
	TextView campusLabelView, slideHintView;
	ImageButton leftArrowButton, rightArrowButton;

	/**
	 * Filled only by logScreenMetrics, for logging.
	 */
	int screenWidthPixels, screenHeightPixels, screenDensityDpi;

	private int imageWidth;
	private int imageHeight;

	/**
	 * The buttons must be looked up before updateArrowVisibility uses them. With listeners false,
	 * they get visibility but no click handlers.
	 */
	private void setupArrowButtons(boolean listeners) {
		leftArrowButton = (ImageButton) findViewById(R.id.button_left_arrow);
		rightArrowButton = (ImageButton) findViewById(R.id.button_right_arrow);

		updateArrowVisibility();

		if (listeners) {

			leftArrowButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					showPreviousCampus();
				}
			});

			rightArrowButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					showNextCampus();
				}
			});
		}
	}

	/**
	 * Positions at or above skipIndex shift up by one, so that image number is never shown. With
	 * skipIndex 2, positions 0, 1, 2 and 3 give 0, 1, 3 and 4.
	 */
	private int toDisplayIndex(final int position) {
		if (position >= AppSession.skipIndex) {
			return position + 1;
		} else {
			return position;
		}
	}

	private void shiftCampus(boolean doRight) {
		// There is no bounds check here; the index stays within 0 to campusCount − 1 because
		// updateArrowVisibility hides the arrow at each end, and invisible views get no clicks.
		currentIndex = (doRight ? 1 : -1) + currentIndex;
		// The session follows the gallery, as it does on a swipe, so the label and Browse see it.
		AppSession.getInstance().setCurrentIndex(currentIndex);
		// The session is updated before the label, because updateCampusLabel reads the campus id
		// from AppSession rather than from currentIndex.
		campusGallery.setSelection(currentIndex);
		updateCampusLabel();
		updateArrowVisibility();
	}

	private void setupGallery(final boolean listeners) {

		Context context = getApplicationContext();
		final Resources resources = context.getResources();

		// image size: full screen width, height scaled from it
		imageWidth = resources.getDisplayMetrics().widthPixels;
		// The height is a fixed fraction of the width. A width of 1080 gives floor(462.375) = 462.
		imageHeight = (int) Math.floor(imageWidth * 0.428125);

		// set up the gallery view and it's adapter (set image resources)
		campusGallery = (CampusGallery) findViewById(R.id.campus_view_image_gallery);
		// Gives the gallery a back reference so its scrolls can refresh the label and arrows.
		campusGallery.setActivity(this);
		campusGallery.setAdapter(new CampusImageAdapter(this));
		// Restores the selection from the index read out of the session in onCreate.
		campusGallery.setSelection(currentIndex);

		// With listeners false, the label is not set from the session and taps do nothing.
		if (listeners) {
			// set the text label
			updateCampusLabel();

			// listen for selection events: open the browse activity
			campusGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
					// The tapped position is not used; the browse screen and the analytics label
					// both follow the database's current campus.
					UqNavApplication application = (UqNavApplication) getApplication();
					application.getTracker().send(new HitBuilders.EventBuilder()
							.setCategory(getString(R.string.analytics_category_campus))
							.setAction(getString(R.string.analytics_action_select))
							.setLabel(CampusDatabase.getInstance(CampusActivity.this).getCurrentCampusName()).build());
					final Intent browseActivityIntent = new Intent(CampusActivity.this, BrowseActivity.class);
					startActivity(browseActivityIntent);
				}
			});
		}
	}

	private void showPreviousCampus() {
		shiftCampus(false);
	}

	private void showNextCampus() {
		shiftCampus(true);
	}

	private void logScreenMetrics() {
		DisplayMetrics metrics = new DisplayMetrics();
		// Reads the default display's metrics, which are separate from the resources' metrics used
		// for the image size.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidthPixels = metrics.widthPixels;
		screenHeightPixels = metrics.heightPixels;
		screenDensityDpi = metrics.densityDpi;
		Log.d("myLog", String.format("Screen Width:=%d  |  Screen Width:=%d  |  Screen Density:=%d",
				screenWidthPixels, screenHeightPixels, screenDensityDpi));
	}

	/**
	 * Left hides at index 0, right at the last index; with one campus, both hide.
	 */
	public void updateArrowVisibility() {
		if (currentIndex == 0) {
			leftArrowButton.setVisibility(View.INVISIBLE);
		} else {
			leftArrowButton.setVisibility(View.VISIBLE);
		}

		if (currentIndex + 1 == campusCount) {
			rightArrowButton.setVisibility(View.INVISIBLE);
		} else {
			rightArrowButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The label follows the session's campus id, so the session must be updated before this is
	 * called.
	 */
	public void updateCampusLabel() {
		int campusId = AppSession.getInstance().getCurrentCampusId();
		campusLabelView.setText(CampusDatabase.getInstance(this).getCampusName(campusId));
	}

	/**
	 * Called by CampusGallery after a scroll has written the new position to the session.
	 */
	public void reloadCurrentIndex() {
		currentIndex = AppSession.getInstance().getCurrentIndex();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		logScreenMetrics();

		// The index and count must be set before setupGallery and setupArrowButtons read them.
		currentIndex = AppSession.getInstance().getCurrentIndex();

		campusCount = CampusDatabase.getInstance(this).getOtherCampusCount();

		setContentView(R.layout.campus);

		campusLabelView = (TextView) findViewById(R.id.campus_view_campus_label);
		slideHintView = (TextView) findViewById(R.id.campus_view_slide_to_select);

		if (((UqNavApplication) getApplication()).debuggable) {
			TextView versionNumber = (TextView) findViewById(R.id.campus_view_version_number);
			versionNumber.setText(getString(R.string.versionName) + " alpha");
		}
		boolean showAndroid10Warning;
		Log.d("myLog", String.format("Build SDK Version :=%d " , Build.VERSION.SDK_INT));
		// Above 28 means API 29 and up.
		if(Build.VERSION.SDK_INT > 28){
			showAndroid10Warning = true;
		}
		else{
			showAndroid10Warning = false;
		}

		// false skips the label and every listener, leaving the gallery and arrows inert.
		setupGallery(!showAndroid10Warning);

		setupArrowButtons(!showAndroid10Warning);

		if(showAndroid10Warning){
			campusLabelView.setText("CampusGuide is currently not compatible with Android 10. Please use maps.campusguide.example.");
			Pattern pattern = Pattern.compile("maps.campusguide.example");
			Linkify.addLinks(campusLabelView, pattern, "https://");
			leftArrowButton.setVisibility(View.INVISIBLE);
			rightArrowButton.setVisibility(View.INVISIBLE);
			slideHintView.setVisibility(View.GONE);
			// Detaching stops onScroll from calling back here, though the gallery still writes its
			// position to AppSession.
			campusGallery.setActivity(null);
		}


	}

	@Override
	public boolean onCreateOptionsMenu(Menu ignoredMenu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		return OptionsMenuHelper.handleOptionsItem(menuItem, this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Runs on every pause, so the last campus viewed is saved even if the activity is never
		// stopped.
		SettingsStore.getInstance(this).setCurrentCampus(AppSession.getInstance().getCurrentCampusId());
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		menu.removeGroup(R.id.options_menu_group_global);
		OptionsMenuHelper.inflateGlobalMenu(menu, this);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
