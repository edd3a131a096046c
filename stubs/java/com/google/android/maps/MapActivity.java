// Stand-in for Google Maps v1 (com.google.android.maps), a map renderer that is not served:
// only the members the app calls.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
