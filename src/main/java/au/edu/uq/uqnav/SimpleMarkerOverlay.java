/*
 * Shows plain markers centred on their points and takes no action when they are tapped. Each added
 * item triggers populate at once, so the overlay's item list is current before it next draws.
 * Every tap is reported as handled.
 */
package au.edu.uq.uqnav;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class SimpleMarkerOverlay extends ItemizedOverlay<OverlayItem> {

    private final ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();

    public SimpleMarkerOverlay(final Drawable marker, final Context context,
                               final ShowMapActivity parentActivity) {
        super(boundCenter(marker));
    }

    public void addItem(final OverlayItem item) {
        items.add(item);
        // ItemizedOverlay reads items through size and createItem only when populate runs, so
        // without this call a newly added marker would not be drawn.
        populate();
    }

    @Override
    protected OverlayItem createItem(final int i) {
        return items.get(i);
    }

    @Override
    public void draw(final Canvas canvas, final MapView mapView, final boolean shadow) {
        // Draws only in the non-shadow pass, with shadow off, so markers are never drawn twice.
        if (!shadow) super.draw(canvas, mapView, false);
    }

    @Override
    public boolean onTap(final GeoPoint p, final MapView mapView) {
        if (super.onTap(p, mapView)) {
        }
        // Returning true marks every tap as handled, even when no marker was hit.
        return true;
    }

    @Override
    protected boolean onTap(final int index) {
        return true;
    }

    @Override
    public int size() {
        return items.size();
    }

}
