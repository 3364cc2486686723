// Stand-in for the maps library's ItemizedOverlay: draws a marker at each item and hit-tests taps
// against the markers.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable marker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.marker = defaultMarker;
	}

	protected static Drawable boundCenter(Drawable marker) {
		int w = marker.getIntrinsicWidth(), h = marker.getIntrinsicHeight();
		marker.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		return marker;
	}

	protected static Drawable boundCenterBottom(Drawable marker) {
		int w = marker.getIntrinsicWidth(), h = marker.getIntrinsicHeight();
		marker.setBounds(-w / 2, -h, w - w / 2, 0);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Reads the items from createItem; call after the items change. */
	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) items.add(createItem(i));
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The library draws each marker's shadow in the shadow pass; this stub draws nothing then.
		if (shadow) return;
		Projection projection = mapView.getProjection();
		Point point = new Point();
		for (Item item : items) {
			projection.toPixels(item.getPoint(), point);
			canvas.save();
			canvas.translate(point.x, point.y);
			// Always the default marker; the library uses an item's own marker where one is set.
			marker.draw(canvas);
			canvas.restore();
		}
	}

	/** Calls onTap(index) for the topmost marker under the point. */
	@Override
	public boolean onTap(GeoPoint tapped, MapView mapView) {
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(tapped, null);
		Point point = new Point();
		Rect bounds = marker.copyBounds();
		for (int i = items.size() - 1; i >= 0; i--) {
			projection.toPixels(items.get(i).getPoint(), point);
			if (bounds.contains(tap.x - point.x, tap.y - point.y)) return onTap(i);
		}
		return false;
	}

	protected boolean onTap(int index) {
		return false;
	}
}
