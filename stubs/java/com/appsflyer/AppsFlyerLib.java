// Stand-in for the AppsFlyer attribution library, an outside service that is not rebuilt:
// only the members the app calls. Each event is written to the log, tag "AppsFlyer".
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {
	private static String key;

	public static void setAppsFlyerKey(String appsFlyerKey) {
		key = appsFlyerKey;
	}

	public static void sendTracking(Context context) {
		Log.i("AppsFlyer", "tracking " + context.getPackageName() + " key " + key);
	}

	public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
		Log.i("AppsFlyer", "event " + eventName + " " + eventValue);
	}
}
