/*
 * A music chooser row; getIcon returns the row type, the name of the drawable the row shows.
 */
package com.elrivik.main;

import android.content.Context;

public class MusicItem extends ChooserItem {
	public MusicItem(Context context, String name, String data, String date, String path, String type, boolean folder, boolean selected) {
		super(context, name, data, date, path, type, folder, selected);
	}
	
	public String getIcon() {
		return getType();
	}
}
