/*
 * Turns the image chooser's select-all switch into marking or unmarking every image path in its
 * adapter.
 */
package com.elrivik.main;

import android.widget.CompoundButton;

public class ImageCheckListener implements CompoundButton.OnCheckedChangeListener {
	private ImageChooserActivity activity;
	
	public ImageCheckListener(ImageChooserActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.adapter.setAllSelected(isChecked);
	}
}
