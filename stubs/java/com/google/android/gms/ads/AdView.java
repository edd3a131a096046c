// Stand-in for the Google Mobile Ads banner, an ad service that is not rebuilt: only the
// member the app calls.
package com.google.android.gms.ads;

public class AdView {
	public void destroy() {
	}
}
