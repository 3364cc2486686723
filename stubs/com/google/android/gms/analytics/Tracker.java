// Stand-in for the analytics service's tracker: each hit is written to the log, none is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
	private final String trackingId;
	private String screenName;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	/** Sets the screen name sent with later hits. */
	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> hit) {
		Log.i("Analytics", "hit " + trackingId + " screen=" + screenName + " " + hit);
	}
}
