/*
 * Loads the walking-path lines of a campus from the campus database and caches them per campus in
 * the single enum instance, apart from the fixed geometry cache. Every row becomes one PathLayer
 * built from its point string and colour. A second call for the same campus returns the stored
 * collection without querying again.
 */
package au.edu.uq.uqnav;

import android.content.Context;
import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

public enum PathCache {
    INSTANCE;
    private final Map<Integer, OverlayCollection> cache;

    PathCache() {
        cache = new HashMap<Integer, OverlayCollection>();
    }

    public static OverlayCollection loadLines(final int campus, final Context context) {
        if (context == null) throw new NullPointerException();
        final OverlayCollection layer;
        if (INSTANCE.cache.containsKey(campus)) {
            layer = INSTANCE.cache.get(campus);
        } else {
            layer = new OverlayCollection();
            final CampusDatabase db = CampusDatabase.getInstance(context);
            final Cursor cursor = db.queryWalkOverlays(campus);
            while (cursor.moveToNext()) {
                final String geometry = cursor.getString(cursor.getColumnIndex("points"));
                final String hexColour = cursor.getString(cursor.getColumnIndex("hex_colour"));
                layer.addItem(new PathLayer(geometry, hexColour));
            }
            // A row that throws while being parsed ends the load before this point, so that campus
            // stays uncached and the next call queries again.
            cursor.close();
            INSTANCE.cache.put(campus, layer);
        }
        return layer;
    }
}
