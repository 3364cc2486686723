package au.edu.uq.uqnav;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

/**
 * The Class RouteLine defines a line between two points (start and end).
 */
public class RouteLine extends Overlay {

    private GeoPoint start;
    private GeoPoint end;

    /**
     * Gets the start.
     *
     * @return the start
     */
    public GeoPoint getStart() {
        return start;
    }

    /**
     * Sets the start.
     *
     * @param start the new start
     */
    public void setStart(final GeoPoint start) {
        this.start = start;
    }

    /**
     * Gets the end.
     *
     * @return the end
     */
    public GeoPoint getEnd() {
        return end;
    }

    /**
     * Sets the end.
     *
     * @param end the new end
     */
    public void setEnd(final GeoPoint end) {
        this.end = end;
    }

    /**
     * Draws a straight segment between start and end; both must be set before the overlay is
     * drawn.
     */
    @Override
    public void draw(final Canvas canvas, final MapView mapView, final boolean shadow) {
        super.draw(canvas, mapView, shadow);
        // Draws only in the non-shadow pass, so the semi-transparent line is not painted twice.
        if (shadow) return;
        // The paint is rebuilt on every frame.
        final Paint mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        // The colour string carries its own alpha, so the line is semi-transparent.
        mPaint.setColor(Color.parseColor("#88324AB2"));
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(6.0f);

        final Point startPoint = new Point();
        final Point endPoint = new Point();
        final Path path = new Path();

        final Projection projection = mapView.getProjection();
        projection.toPixels(this.getStart(), startPoint);
        projection.toPixels(this.getEnd(), endPoint);
        path.moveTo(startPoint.x, startPoint.y);
        path.lineTo(endPoint.x, endPoint.y);

        canvas.drawPath(path, mPaint);
    }

}
