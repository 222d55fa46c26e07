/*
 * Shows a swipeable help guide of fourteen pages in a ViewPager, each page pairing a drawable with
 * a numbered text. pageImages and pageTexts are matched by index and handed to HelpPagerAdapter
 * together with the hint TextView. A message from settings is shown when the screen opens.
 */
package com.elrivik.main;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.widget.TextView;

import com.simply.file.R;
import com.elrivik.settings.Settings;

public class HelpViewActivity extends Activity {
	/**
	 * Order must match pageTexts: the image at index i goes with the text at index i, and both
	 * arrays hold fourteen entries.
	 */
	int[] pageImages = {R.drawable.hint_local_1, R.drawable.hint_local_2, R.drawable.hint_local_3, R.drawable.hint_local_4, R.drawable.hint_local_5, R.drawable.hint_1, R.drawable.hint_2, R.drawable.hint_3,
			R.drawable.hint_4, R.drawable.hint_5, R.drawable.hint_6, R.drawable.hint_7, R.drawable.hint_8, R.drawable.hint_9};
	String[] pageTexts;
	Settings settings;
	TextView hintText;
	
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
		
		// This opening animation pairs with the one finishWithAnimation plays on close.
		overridePendingTransition(R.anim.toabove, R.anim.fadeout);
		
		setContentView(R.layout.activity_helpview);
		settings = new Settings(this);
		ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
		hintText = (TextView) findViewById(R.id.hint_text);
		
		pageTexts = new String[] {
				getString(R.string.help_simplehowto_1),
				getString(R.string.help_simplehowto_2),
				getString(R.string.help_simplehowto_3),
				getString(R.string.help_simplehowto_4),
				getString(R.string.help_simplehowto_5),
				getString(R.string.help_simplehowto_6),
				getString(R.string.help_simplehowto_7),
				getString(R.string.help_simplehowto_8),
				getString(R.string.help_simplehowto_9),
				getString(R.string.help_simplehowto_10),
				getString(R.string.help_simplehowto_11),
				getString(R.string.help_simplehowto_12),
				getString(R.string.help_simplehowto_13),
				getString(R.string.help_simplehowto_14)
		};
		
		// Prefixes page numbers; for example, the third text becomes "3. " followed by its string.
		for (int i = 0; i < pageTexts.length; i++) {
			pageTexts[i] = (i + 1) + ". " + pageTexts[i];
		}
		
		HelpPagerAdapter pagerAdapter = new HelpPagerAdapter(this);
		pagerAdapter.setImages(pageImages);
		pagerAdapter.setTexts(pageTexts);
		pagerAdapter.setHintView(hintText);
		// The hint starts on page one's text. Texts are parsed as HTML, so tags inside them render
		// rather than show as text.
		hintText.setText(Html.fromHtml(pageTexts[0]));
		viewPager.setOnPageChangeListener(new HelpPageChangeListener(this));
		viewPager.setAdapter(pagerAdapter);
		settings.showMessage(getString(R.string.help_text_hint));
		
	}
}
