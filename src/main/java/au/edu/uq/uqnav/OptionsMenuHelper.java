/*
 * Gives activities one shared options menu. They inflate it with inflateGlobalMenu and pass
 * selections to handleOptionsItem, which opens the matching screen unless the current activity
 * already is that screen.
 */
package au.edu.uq.uqnav;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public class OptionsMenuHelper {
	public static void inflateGlobalMenu(Menu menu, Context context) {
        MenuInflater menuInflater = new MenuInflater(context);
        menuInflater.inflate(R.menu.global_options_menu, menu);
	}
	
	public static boolean handleOptionsItem(MenuItem item, Activity activity) {
		Intent intent = null;
		// Returns true when an activity was started or a search was handled. Picking the screen
		// you are already on returns false and starts nothing.
		switch (item.getItemId()) {
	        case R.id.options_menu_search:
	        	// Below Honeycomb this opens the search dialog. On newer versions nothing is
	        	// started here, but the item still counts as handled.
	        	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
	        		activity.onSearchRequested();
	        	}
	            return true;
	        case R.id.options_menu_favourites:
	        	if (!(activity instanceof FavouritesActivity)) {
	        		intent = new Intent(activity, FavouritesActivity.class);
	        	}
	        	break;
	            
	        case R.id.options_menu_app_settings:
	        	if (!(activity instanceof SettingsActivity)) {
	        		intent = new Intent(activity, SettingsActivity.class);
	        	}     	
	        	break;
	            
	        case R.id.options_menu_browse:      	
	        	if (!(activity instanceof BrowseActivity)) {
	        		intent = new Intent(activity, BrowseActivity.class);
	        	}
	        	break;
	            
	        case R.id.options_menu_links:      	
	        	if (!(activity instanceof LinksActivity)) {
	        		intent = new Intent(activity, LinksActivity.class);
	        	}
	        	break;           
	            
	        // Unknown item ids return false, so the caller can handle them itself.
	        default:
	            return false;
		}
		
		// intent is still null when the target screen is the current activity.
		if (intent != null) {
			activity.startActivity(intent);
			return true;
		}
		
		return false;
	}
}
