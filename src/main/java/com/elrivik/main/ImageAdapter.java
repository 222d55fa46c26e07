/*
 * Image grid: each thumbnail is decoded from the file, sampled down toward 96 px; getSelected
 * returns the live list of marked paths.
 */
package com.elrivik.main;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;

public class ImageAdapter extends GalleryAdapter {
	public ImageAdapter(Context context, ImageChooserActivity activity, ArrayList paths) {
		super(context, paths);
	}
	
	@Override
	Bitmap getThumbnail(String path) {
		return ChooserAdapter.decodeThumbnail(path, 96);
	}
	
	public ArrayList getSelected() {
		return selected;
	}
}
