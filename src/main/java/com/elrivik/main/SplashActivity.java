/*
 * Shows a splash screen and runs SplashLaunchRunnable after 1000 ms of resumed time, pausing the
 * countdown while the activity is paused.
 */
package com.elrivik.main;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.simply.file.R;

public class SplashActivity extends Activity {
	Handler handler;
	Runnable launchRunnable;
	Long currentDelay;
	Long remainingDelay = 1000L;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		handler = new Handler();
		launchRunnable = new SplashLaunchRunnable(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancelling the pending run and subtracting the resumed time keeps the total at 1000 ms.
		// For example, resumed with 1000 and paused after 400 leaves 600, which onResume posts
		// again.
		handler.removeCallbacks(launchRunnable);
		// while resumed, remainingDelay holds the resume timestamp
		remainingDelay = currentDelay - (System.currentTimeMillis() - remainingDelay);
	}

	@Override
	public void onResume() {
		super.onResume();
		currentDelay = remainingDelay;
		handler.postDelayed(launchRunnable, currentDelay);
		remainingDelay = System.currentTimeMillis();
	}
}
