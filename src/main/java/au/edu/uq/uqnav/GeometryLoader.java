/*
 * Loads the fixed map geometry of a campus from the campus database once and keeps it in a
 * per-campus map held by the single enum instance. On a miss, each row's point string and colour
 * become a drawable chosen by the row's geometry type. Later calls for that campus return the same
 * collection object, even an empty one when no rows matched.
 */
package au.edu.uq.uqnav;

import android.content.Context;
import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

public enum GeometryLoader {
    INSTANCE;
    private final Map<Integer, OverlayCollection> cache;

    GeometryLoader() {
        cache = new HashMap<Integer, OverlayCollection>();
    }

    /**
     * The context must be non-null even when the campus is already cached, because it is checked
     * before the cache lookup.
     */
    public static OverlayCollection loadGeometries(final int campus, final Context context) {
        if (context == null) throw new NullPointerException();
        final OverlayCollection layer;
        if (INSTANCE.cache.containsKey(campus)) {
            layer = INSTANCE.cache.get(campus);
        } else {
            layer = new OverlayCollection();
            final CampusDatabase db = CampusDatabase.getInstance(context);
            final Cursor cursor = db.queryConstOverlays(campus);
            while (cursor.moveToNext()) {
                final String geometry = cursor.getString(cursor.getColumnIndex("points"));
                final String hexColour = cursor.getString(cursor.getColumnIndex("hex_colour"));
                final Integer geometryType = cursor.getInt(cursor.getColumnIndex("geometry_type"));
                // Types 1 and 2 select different drawables; rows of any other type are skipped
                // without error.
                switch (geometryType) {
                    case 1:
                        layer.addItem(new PathLayer(geometry, hexColour));
                        break;
                    case 2:
                        layer.addItem(new PathOverlay(geometry, hexColour));
                        break;
                }
            }
            cursor.close();
            INSTANCE.cache.put(campus, layer);
        }
        return layer;
    }
}
