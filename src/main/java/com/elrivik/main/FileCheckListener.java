package com.elrivik.main;

import android.widget.CompoundButton;

/**
 * Marks or unmarks every file of the folder shown; folders are left alone.
 */
public class FileCheckListener implements CompoundButton.OnCheckedChangeListener {
	private FileChooserActivity activity;
	
	public FileCheckListener(FileChooserActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.selectAllChecked = isChecked;
		for (Object item : activity.files) {
			activity.setItemSelected((FileItem) item, isChecked);
		}
		activity.listView.invalidateViews();
	}
}
