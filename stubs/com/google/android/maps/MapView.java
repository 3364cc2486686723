// Stand-in for the maps library's MapView (a map renderer, not rebuilt here): it draws no tiles,
// only a plain background (darker in satellite view) and then each overlay in order; a tap goes to
// the overlays, top first, until one takes it.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	static final int MAX_ZOOM = 21;
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;
	private boolean satellite;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}

	public MapView(Context context, String apiKey) {
		super(context);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return new Projection(center, zoom, viewWidth(), viewHeight());
	}

	/** Before layout the view has no size yet; the screen's size stands in for it. */
	int viewWidth() {
		return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
	}

	int viewHeight() {
		return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public void setSatellite(boolean satellite) {
		this.satellite = satellite;
		invalidate();
	}

	public boolean isSatellite() {
		return satellite;
	}

	/**
	 * No zoom controls in this stub, unlike the library.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public void displayZoomControls(boolean takeFocus) {
	}

	/**
	 * Children are never laid out here, unlike the library.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.drawColor(satellite ? 0xff33402a : 0xfff2efe9);
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, false);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Dragging does not pan here, unlike the library.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint point = getProjection().fromPixels((int) event.getX(), (int) event.getY());
			List<Overlay> layers = new ArrayList<Overlay>(overlays);
			for (int i = layers.size() - 1; i >= 0; i--) {
				if (layers.get(i).onTap(point, this)) break;
			}
			invalidate();
		}
		return true;
	}
}
