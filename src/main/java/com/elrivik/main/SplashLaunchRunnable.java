package com.elrivik.main;

import android.content.Intent;

/**
 * Posted by SplashActivity: opens MainActivity and closes the splash.
 */
public class SplashLaunchRunnable implements Runnable {
	SplashActivity activity;

	public SplashLaunchRunnable(SplashActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.startActivity(new Intent(activity, MainActivity.class));
		activity.finish();
	}
}
