/*
 * Music chooser rows; image thumbnails follow the activity's showThumbnails flag, read once at
 * construction.
 */
package com.elrivik.main;

import android.content.Context;

import java.util.List;

public class MusicAdapter extends ChooserAdapter<MusicItem> {
	public MusicAdapter(Context context, MusicChooserActivity activity, int layout, List<MusicItem> items) {
		super(context, layout, items, activity.showThumbnails);
	}
}
