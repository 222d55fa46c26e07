/*
 * A directory chooser row that takes its fields, icon lookup and name ordering from ChooserItem.
 */
package com.elrivik.main;

import android.content.Context;

public class DirectoryItem extends ChooserItem {
	public DirectoryItem(Context context, String name, String data, String date, String path, String type, boolean folder, boolean selected) {
		super(context, name, data, date, path, type, folder, selected);
	}
}
