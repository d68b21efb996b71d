// Stand-in for the ad library's listener, which no registry here serves. a() runs when a shown ad
// is closed; the stand-in never shows one.
package com.google.android.gms.ads;

public abstract class a_2 {

	public void a() {
	}
}
