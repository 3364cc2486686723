/*
 * Marker item that carries a location id and a campus id alongside the map point, title and
 * snippet.
 */
package au.edu.uq.uqnav;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class LocatedItem extends OverlayItem {

    private Integer uqnavId;
    private Integer campusId;
    private Double latitude;
    private Double longitude;

    public LocatedItem(final GeoPoint point, final String title, final String snippet, final Integer uqnavId, final Integer campusId) {
        super(point, title, snippet);
        this.uqnavId = uqnavId;
        this.campusId = campusId;
        // GeoPoint stores microdegrees, so dividing by 1E6 gives degrees; for example, -27497000
        // becomes -27.497.
        latitude = (double) point.getLatitudeE6() / 1E6;
        longitude = (double) point.getLongitudeE6() / 1E6;
    }

    public Integer getUqnavId() {
        return uqnavId;
    }

    public Integer getCampusId() {
        return campusId;
    }

}
