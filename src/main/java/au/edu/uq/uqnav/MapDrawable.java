package au.edu.uq.uqnav;

import android.graphics.Canvas;

import com.google.android.maps.MapView;

/**
 * Provides an integrating interface between the
 * various disparate elements of the overlay system.
 */
public interface MapDrawable
{
    /**
     * Called on every map redraw with the current projection.
     */
    void draw(Canvas canvas, MapView mapView);
}
