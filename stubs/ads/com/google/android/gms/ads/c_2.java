// Stand-in for the ad library's ad request and its builder `c_2.a`, which no registry here serves.
package com.google.android.gms.ads;

public class c_2 {

	public static class a {

		/** Builds the request. */
		public c_2 a() {
			return new c_2();
		}
	}
}
