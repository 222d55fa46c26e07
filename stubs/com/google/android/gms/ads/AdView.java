// A stand-in for the ad SDK's AdView (com.google.android.gms.ads), which is not part of this build.
// It shows no ads: like an ad view with no ad loaded it is an empty view group that takes no room,
// and loadAd does nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest adRequest) {
	}
}
