/*
 * Turns the video chooser's select-all switch into marking or unmarking every video path in its
 * gallery adapter, which then redraws.
 */
package com.elrivik.main;

import android.widget.CompoundButton;

public class VideoSelectAllListener implements CompoundButton.OnCheckedChangeListener {
	private VideoChooserActivity activity;
	
	public VideoSelectAllListener(VideoChooserActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.galleryAdapter.setAllSelected(isChecked);
	}
}
