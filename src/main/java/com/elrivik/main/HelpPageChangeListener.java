package com.elrivik.main;

import android.support.v4.view.ViewPager;
import android.text.Html;

/**
 * Puts the text of the page shown into the help screen's hint view.
 */
public class HelpPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
	HelpViewActivity activity;

	public HelpPageChangeListener(HelpViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		activity.hintText.setText(Html.fromHtml(activity.pageTexts[position]));
	}
}
