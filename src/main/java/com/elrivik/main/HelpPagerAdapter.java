package com.elrivik.main;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Pages of hint images, one image each. The text of the page shown (HTML) goes into the hint
 * view, when one is set.
 */
public class HelpPagerAdapter extends PagerAdapter {
	Context context;
	int[] images = new int[0];
	String[] texts = new String[0];
	TextView hintView;
	/**
	 * The page whose text the hint view shows, so the text is set only when the page changes.
	 */
	int shownPosition = -1;

	public HelpPagerAdapter(Context context) {
		this.context = context;
	}

	public void setImages(int[] images) {
		this.images = images;
	}

	public void setTexts(String[] texts) {
		this.texts = texts;
	}

	public void setHintView(TextView hintView) {
		this.hintView = hintView;
	}

	@Override
	public int getCount() {
		return images.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageResource(images[position]);
		container.addView(imageView, 0);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		if (hintView != null && position != shownPosition && position < texts.length) {
			shownPosition = position;
			hintView.setText(Html.fromHtml(texts[position]));
		}
	}
}
