/*
 * Draws one polyline of map coordinates as a rounded, anti-aliased stroke in a colour given as a
 * hex string. The constructor parses the coordinate text once into parallel longitude and latitude
 * arrays. Each draw then projects those arrays into pixels for the map's current view and paints
 * the path, unless it lies wholly outside the canvas clip.
 */
package au.edu.uq.uqnav;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import au.edu.uq.uqnav.util.Coordinates;

import com.google.android.maps.MapView;
import com.google.android.maps.Projection;

public class PathLayer implements MapDrawable {
    private final double[] latitudes;
    private final double[] longitudes;
    private final Paint paint;

    public PathLayer(final String geom, final String hex) {
        if (geom == null || hex == null) throw new NullPointerException();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(6.0f);
        paint.setAlpha(150);
        // An unrecognised colour string makes Color.parseColor throw IllegalArgumentException, so
        // construction fails.
        paint.setColor(Color.parseColor(hex));
        // One "longitude,latitude" pair per line
        final String[] coordinates = geom.split("\n");
        final int size = coordinates.length;
        longitudes = new double[size];
        latitudes = new double[size];
        for (int i = 0; i < size; i++) {
            // A line without a comma throws ArrayIndexOutOfBoundsException at pair[1]. An empty
            // geometry string still yields one empty line, whose parse throws
            // NumberFormatException.
            final String[] pair = coordinates[i].split(",");
            longitudes[i] = Double.parseDouble(pair[0]);
            latitudes[i] = Double.parseDouble(pair[1]);
        }
    }

    @Override
    public void draw(final Canvas canvas, final MapView view) {
        final Projection projection = view.getProjection();
        final Path path = new Path();
        final Point point = new Point();
        final int size = longitudes.length;
        // Pixel positions change whenever the map pans or zooms, so projection is redone on every
        // draw; the first point starts the path and each later point extends it.
        for (int i = 0; i < size; i++) {
            projection.toPixels(Coordinates.toGeoPoint(latitudes[i], longitudes[i]), point);
            if (i == 0) {
                path.moveTo(point.x, point.y);
            } else {
                path.lineTo(point.x, point.y);
            }
        }
        if (!canvas.quickReject(path, Canvas.EdgeType.AA)) {
            canvas.drawPath(path, paint);
        }
    }

}
