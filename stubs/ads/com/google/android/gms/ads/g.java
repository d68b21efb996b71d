// Stand-in for the ad library's interstitial, which no registry here serves. No ad ever loads,
// so a() is always false and b() shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class g {

	public g(Context context) {
	}

	/** Sets the ad unit. */
	public void a(String adUnitId) {
	}

	/** Asks for an ad; the stand-in never gets one. */
	public void a(c_2 request) {
	}

	/** Sets the listener told when a shown ad is closed. */
	public void a(a_2 listener) {
	}

	/** Whether an ad is loaded and ready to show. */
	public boolean a() {
		return false;
	}

	/** Shows the loaded ad; with none loaded, nothing. */
	public void b() {
	}
}
