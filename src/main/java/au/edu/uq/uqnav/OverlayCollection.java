/*
 * Holds MapDrawable items and draws them in insertion order each time the map draws this overlay.
 */
package au.edu.uq.uqnav;

import android.graphics.Canvas;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.List;

/**
 * A collection of MapDrawable instances which are currently being displayed on the map.
 */

public class OverlayCollection extends Overlay
{
    private final List<MapDrawable> items = new ArrayList<MapDrawable>();

    public void addItem(MapDrawable aItem)
    {
        // Null items are ignored.
        if (aItem != null) this.items.add(aItem);
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow)
    {
        super.draw(canvas, mapView, shadow);

        // The map calls draw once for the shadow pass and once for the normal pass. Drawing only
        // on the normal pass paints each item once.
        if (!shadow)
        {
            for (MapDrawable item : items)
            {
                item.draw(canvas, mapView);
            }
        }
    }
}
