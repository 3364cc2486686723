/*
 * A map view that detects zoom changes while drawing. After each draw it compares the current zoom
 * with the last level it saw, and on a change it asks the attached activity to refresh its
 * overlays.
 */
package au.edu.uq.uqnav;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;

import com.google.android.maps.MapView;

public class ShowMapCustomMapView extends MapView {
	
	/**
	 * Starts at -1, so the first draw is treated as a change and triggers a refresh.
	 */
	private int zoomLevel = -1;
	private ShowMapActivity activity;
	
	public ShowMapCustomMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ShowMapCustomMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ShowMapCustomMapView(Context context, String string) {
		super(context, string);
	}
	
	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (getZoomLevel() != zoomLevel) {
			Log.d("myLog", String.format("On Zoom Change (dispatchDraw) -> Old Zoom Level = %d  |  New Zoom Level = %d", zoomLevel, getZoomLevel()));
			// The new level is stored before the refresh, so a draw caused by the refresh does not
			// trigger another one.
			zoomLevel = getZoomLevel();
			
			// Until setActivity is called, level changes are recorded but nothing is refreshed.
			if (activity != null) {
				activity.refreshMapOverlays();
			}
		}
	}
	
	public void setActivity(ShowMapActivity activity) {
		this.activity = activity;
	}

}
