/*
 * Records the switch state in allSelected and passes every entry of fileEntries through the
 * activity's setItemSelected. It then invalidates the list views so each row is redrawn in its new
 * colour.
 */
package com.elrivik.main;

import android.widget.CompoundButton;

/**
 * Marks or unmarks every audio file listed.
 */
public class MusicSelectAllListener implements CompoundButton.OnCheckedChangeListener {
	private MusicChooserActivity activity;
	
	public MusicSelectAllListener(MusicChooserActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.allSelected = isChecked;
		for (Object item : activity.fileEntries) {
			activity.setItemSelected((MusicItem) item, isChecked);
		}
		activity.fileList.invalidateViews();
	}
}
