/*
 * Video grid: each thumbnail is a mini frame that ThumbnailUtils extracts from the video, and null
 * when that fails, so the file icon shows. getSelectedFiles returns the live marked list.
 */
package com.elrivik.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.util.ArrayList;

public class VideoAdapter extends GalleryAdapter {
	public VideoAdapter(Context context, VideoChooserActivity activity, ArrayList paths) {
		super(context, paths);
	}
	
	@Override
	Bitmap getThumbnail(String path) {
		return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
	}
	
	public ArrayList getSelectedFiles() {
		return selected;
	}
}
