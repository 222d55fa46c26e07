/*
 * File chooser rows; image thumbnails follow the activity's showThumbnails flag, read once when
 * built.
 */
package com.elrivik.main;

import android.content.Context;

import java.util.List;

public class FileAdapter extends ChooserAdapter<FileItem> {
	public FileAdapter(Context context, FileChooserActivity activity, int layout, List<FileItem> items) {
		super(context, layout, items, activity.showThumbnails);
	}
}
