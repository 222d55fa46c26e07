// A stand-in for the ad SDK's AdRequest (com.google.android.gms.ads), which is not part of this build.
// It shows no ads and carries nothing: AdView.loadAd takes it and does nothing.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
