// Stand-in for Google Maps v1 (com.google.android.maps), a map renderer that is not served:
// only the members the app calls. Web Mercator with 256-pixel tiles; the map's centre is the
// centre of the view.
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	private double worldSize() {
		return 256.0 * Math.pow(2, mapView.getZoomLevel());
	}

	private double worldX(double longitude) {
		return (longitude + 180.0) / 360.0 * worldSize();
	}

	private double worldY(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
	}

	public Point toPixels(GeoPoint in, Point out) {
		GeoPoint center = mapView.getMapCenter();
		if (out == null)
			out = new Point();
		out.x = (int) Math.round(worldX(in.getLongitudeE6() / 1e6) - worldX(center.getLongitudeE6() / 1e6) + mapView.getWidth() / 2.0);
		out.y = (int) Math.round(worldY(in.getLatitudeE6() / 1e6) - worldY(center.getLatitudeE6() / 1e6) + mapView.getHeight() / 2.0);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		GeoPoint center = mapView.getMapCenter();
		double wx = worldX(center.getLongitudeE6() / 1e6) + x - mapView.getWidth() / 2.0;
		double wy = worldY(center.getLatitudeE6() / 1e6) + y - mapView.getHeight() / 2.0;
		double longitude = wx / worldSize() * 360.0 - 180.0;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / worldSize()))));
		return new GeoPoint((int) Math.round(latitude * 1e6), (int) Math.round(longitude * 1e6));
	}
}
