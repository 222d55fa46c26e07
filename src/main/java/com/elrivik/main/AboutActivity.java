/*
 * Shows an about screen with no title bar and fills its version label from a string resource. It
 * plays a slide-and-fade animation when it opens and again when back closes it.
 */
package com.elrivik.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.simply.file.R;

public class AboutActivity extends Activity {
	
	private void finishWithAnimation() {
		finish();
		overridePendingTransition(R.anim.fadein, R.anim.tobelow);
	}
	
	@Override
	public void onBackPressed() {
		finishWithAnimation();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		overridePendingTransition(R.anim.toabove, R.anim.fadeout);
		// requestWindowFeature must run before setContentView, because the window rejects feature
		// requests once content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		
		TextView about_version = (TextView) findViewById(R.id.about_version);
		about_version.setText(R.string.app_version);
		
	}

}
