package au.edu.uq.uqnav;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * Event markers; tapping one selects it, tapping empty map toggles the wayfinder bar.
 */
public class EventMarkerOverlay extends ItemizedOverlay<OverlayItem> {

    private final ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
    private final Context context;
    private LocatedItem selectedItem;
    ShowMapActivity activity;

    /**
     * Instantiates a new event marker overlay.
     *
     * @param marker           the marker
     * @param context          the context
     * @param parentActivity Activity that instantiates the overlay
     */
    public EventMarkerOverlay(final Drawable marker, final Context context,
                              ShowMapActivity parentActivity) {
        // boundCenterBottom anchors the marker's bottom centre on its point, suiting pin-style
        // icons.
        super(boundCenterBottom(marker));
        this.context = context;
        this.activity = parentActivity;
    }

    /**
     * Refresh.
     */
    public void refresh() {
        // Must be called after addItem calls, which do not populate themselves.
        populate();
    }

    /**
     * Sets the selected item.
     *
     * @param item the new selected item
     */
    public void setSelectedItem(final LocatedItem item) {
        selectedItem = item;
    }

    /**
     * Adds an item.
     *
     * @param item the item
     */
    public void addItem(final OverlayItem item) {
        items.add(item);
    }

    /**
     * Gets the selected item.
     *
     * @return the selected item
     */
    public LocatedItem getSelectedItem() {
        return selectedItem;
    }

    @Override
    protected OverlayItem createItem(final int i) {
        return items.get(i);
    }

    @Override
    public boolean onTap(final GeoPoint p, final MapView mapView) {
        if (super.onTap(p, mapView)) {

        } else {
            // Only a tap that misses every item reaches here.
            if (activity.canShowWayfinder()) activity.toggleWayfinderBar();
        }
        return true;
    }

    @Override
    protected boolean onTap(final int i) {
        if (!activity.isWayfinderActive()) {
            // Items must be LocatedItem instances or this cast throws.
            setSelectedItem((LocatedItem) items.get(i));
            activity.refreshAll();
            // Selection is ignored while the wayfinder is active, keeping the current route target
            // fixed.
            activity.handleLocationState(2);
        }
        return true;
    }

    @Override
    public int size() {
        return items.size();
    }
}
