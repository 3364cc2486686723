/*
 * Shows the settings layout and reports the activity's start and stop to analytics. The global
 * menu is rebuilt in onPrepareOptionsMenu each time it is prepared, rather than built once.
 */
package au.edu.uq.uqnav;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.analytics.GoogleAnalytics;

public class SettingsActivity extends AppCompatActivity {
    private GoogleAnalytics analytics;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
         // Returns true with an empty menu, because the items are added in onPrepareOptionsMenu.
         return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return OptionsMenuHelper.handleOptionsItem(item, this);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Removing the global group before inflating again stops each preparation from adding
        // another copy of the global items.
        menu.removeGroup(R.id.options_menu_group_global);
        OptionsMenuHelper.inflateGlobalMenu(menu, this);
        return true;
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
	    analytics.reportActivityStop(this);
	  }
}
