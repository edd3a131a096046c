// Stand-in for Google Maps v1 (com.google.android.maps), a map renderer that is not served:
// only the members the app calls. Draws no tiles: it keeps the centre and zoom, draws its
// overlays and hands touches to them, top overlay first; a drag no overlay takes pans the map.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	private static final int MAX_ZOOM = 21;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = 1;
	private float lastX, lastY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public MapController getController() {
		return controller;
	}

	public int getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	void setCenter(GeoPoint point) {
		center = point;
		invalidate();
	}

	int setZoom(int level) {
		zoom = Math.max(1, Math.min(MAX_ZOOM, level));
		invalidate();
		return zoom;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Overlay overlay : new ArrayList<Overlay>(overlays))
			overlay.draw(canvas, this, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (i < overlays.size() && overlays.get(i).onTouchEvent(event, this))
				return true;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE)
			setCenter(projection.fromPixels((int) (getWidth() / 2f + lastX - event.getX()), (int) (getHeight() / 2f + lastY - event.getY())));
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}
}
