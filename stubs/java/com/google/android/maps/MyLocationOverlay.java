// Stand-in for Google Maps v1 (com.google.android.maps), a map renderer that is not served:
// only the members the app calls. No compass is drawn.
package com.google.android.maps;

import android.content.Context;

public class MyLocationOverlay extends Overlay {
	public MyLocationOverlay(Context context, MapView mapView) {
	}

	public boolean enableCompass() {
		return true;
	}

	public void disableCompass() {
	}
}
