/*
 * Holds the app-wide analytics tracker. At startup it records whether the build is debuggable,
 * restores the saved campus into the session and sends an app-start event.
 */
package au.edu.uq.uqnav;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class UqNavApplication extends Application {

	public Tracker tracker;
	public boolean debuggable;
	
	
	/**
	 * Synchronized, so the tracker is built only once even when called from several threads.
	 * onCreate sets debuggable before its first call here, and debug builds dispatch queued hits
	 * every 5 seconds and send any pending ones right away.
	 */
	synchronized public Tracker getTracker() {		
		if (tracker == null) {
		
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			
			// Debuggable builds only
			if (debuggable)
			{
			    analytics.setLocalDispatchPeriod(5);
				analytics.dispatchLocalHits();
			}	
			
			// Get tracker.
			analytics.enableAutoActivityReports(this);
			tracker = analytics.newTracker(R.xml.analytics);
		}
    
		return tracker;
	
	}
	
	
	@Override
	  public void onCreate() {
	    super.onCreate();

	    // Tests the debuggable bit in the application's flags.
	    debuggable = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
	    
	    // Restore the saved campus, if one was chosen
	    SettingsStore settingsStore = SettingsStore.getInstance(this);
	    int campusId = settingsStore.getCurrentCampus();
	    // -1 means no campus has been saved, and in that case the session is left as it is.
	    if (-1 != campusId)
	    	{
	    	AppSession.getInstance().setCampusId(campusId);
	    	}
	    
		getTracker().send(new HitBuilders.EventBuilder()
        .setCategory(getString(R.string.analytics_category_app))
        .setAction(getString(R.string.analytics_action_start))
        .build());	    
	}

}
