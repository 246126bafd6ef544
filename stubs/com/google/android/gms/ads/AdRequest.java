/*
 * Stand-in for Google Mobile Ads' AdRequest: built and handed to AdView, which ignores it.
 */
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
