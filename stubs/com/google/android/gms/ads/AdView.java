// A stand-in for the ad SDK's AdView (com.google.android.gms.ads), which is not part of this build.
// It shows no ads: it is an empty View that a layout can hold, and loadAd does nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest adRequest) {
	}
}
