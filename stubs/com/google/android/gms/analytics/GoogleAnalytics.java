// Stand-in for the analytics service's client (not served by any registry here): it sends
// nothing; each report is written to the log under the tag "Analytics".
package com.google.android.gms.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

public class GoogleAnalytics {
	private static GoogleAnalytics instance;
	private final Context context;

	private GoogleAnalytics(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) instance = new GoogleAnalytics(context);
		return instance;
	}

	public void reportActivityStart(Activity activity) {
		Log.i("Analytics", "start " + activity.getClass().getSimpleName());
	}

	public void reportActivityStop(Activity activity) {
		Log.i("Analytics", "stop " + activity.getClass().getSimpleName());
	}

	/**
	 * Only logs here; the real client then reports activity starts and stops itself.
	 */
	public void enableAutoActivityReports(Application application) {
		Log.i("Analytics", "activity reports for " + application.getPackageName());
	}

	/** Seconds between dispatches of the stored hits. */
	public void setLocalDispatchPeriod(int seconds) {
		Log.i("Analytics", "dispatch period " + seconds);
	}

	/** Nothing is sent, so there are no stored hits to dispatch. */
	public void dispatchLocalHits() {
		Log.i("Analytics", "dispatch");
	}

	/** A tracker configured by an XML resource holding the string ga_trackingId. */
	public Tracker newTracker(int xmlId) {
		String trackingId = null;
		XmlResourceParser parser = context.getResources().getXml(xmlId);
		try {
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
					trackingId = parser.nextText();
				}
			}
		} catch (Exception e) {
			Log.w("Analytics", "Cannot read tracker configuration", e);
		} finally {
			parser.close();
		}
		return new Tracker(trackingId);
	}
}
