/*
 * Draws a filled, outlined polygon on the map. The constructor parses the path text once into
 * parallel x and y arrays and sets up the paints. Each draw projects the points to screen pixels,
 * joins them into a closed path, and paints it unless it is off screen.
 */
package au.edu.uq.uqnav;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Projection;

import au.edu.uq.uqnav.util.ColorUtils;
import au.edu.uq.uqnav.util.Coordinates;

public class PathOverlay implements MapDrawable
{
    private final Paint fillPaint;
    private final Paint strokePaint;
    private final double[] xCoords;
    private final double[] yCoords;

    public PathOverlay(String aPath, String htmlColour)
    {
        // Both the path and the colour are required.
        if (aPath == null || htmlColour == null)
        {
            throw new NullPointerException();
        }

        //Fill color
        fillPaint = new Paint();
        fillPaint.setColor(Color.parseColor(htmlColour));
        fillPaint.setDither(true);
        fillPaint.setStyle(Paint.Style.FILL);
        // Set after setColor, so it replaces the colour's own alpha with 200 out of 255.
        fillPaint.setAlpha(200);

        // Stroke color
        strokePaint = new Paint();
        strokePaint.setColor(ColorUtils.getStrokeColor(htmlColour));
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(2);
        strokePaint.setAlpha(200);


        // Each line holds "x,y", for example "153.01,-27.49\n153.02,-27.50" gives x values 153.01
        // and 153.02 and y values -27.49 and -27.50. Fields after the second are ignored. A line
        // with fewer than two fields throws.
        String[] points = aPath.split("\n");
        xCoords = new double[points.length];
        yCoords = new double[points.length];
        for (int i = 0; i < points.length; i++)
        {
            String point = points[i];
            String[] coords = point.split(",");
            xCoords[i] = Double.parseDouble(coords[0]);
            yCoords[i] = Double.parseDouble(coords[1]);
        }
    }

    @Override
    public void draw(Canvas canvas, MapView mapView)
    {
        Projection projection = mapView.getProjection();
        Path path = new Path();
        GeoPoint point;
        Point screenPoint = new Point();

        for (int i = 0; i < xCoords.length; i++)
        {
            // The y value is passed as the first argument and x as the second.
            point = Coordinates.toGeoPoint(yCoords[i], xCoords[i]);
            projection.toPixels(point, screenPoint);
            if (i == 0)
            {
                path.moveTo(screenPoint.x, screenPoint.y);
            }
            else
            {
                path.lineTo(screenPoint.x, screenPoint.y);
            }
        }

        // Closing joins the last point back to the first.
        path.close();
        // Skips paths that lie wholly off the canvas. The AA edge type allows for anti-aliased
        // edges.
        if (!canvas.quickReject(path, Canvas.EdgeType.AA))
        {
            // The fill is drawn first so the outline sits on top of it.
            canvas.drawPath(path, fillPaint);
            canvas.drawPath(path, strokePaint);
        }
    }
}
