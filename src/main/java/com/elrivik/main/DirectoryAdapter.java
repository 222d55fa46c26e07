/*
 * Directory chooser rows, always drawn with their type icon because thumbnails are switched off
 * here.
 */
package com.elrivik.main;

import android.app.Activity;
import android.content.Context;

import java.util.List;

public class DirectoryAdapter extends ChooserAdapter<DirectoryItem> {
	public DirectoryAdapter(Context context, Activity activity, int layout, List<DirectoryItem> items) {
		super(context, layout, items, false);
	}
}
