package com.elrivik.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.simply.file.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.List;

/**
 * Rows of file_item: icon, name, size or item count, date. A marked row is drawn in the colour the
 * choosers give it on a tap. With thumbnails on, an image file shows its own picture.
 */
public class ChooserAdapter<T extends ChooserItem> extends ArrayAdapter<T> {
	/** The colour the choosers give a marked row. */
	static final int MARKED = Color.rgb(0, 190, 190);
	
	private int layout;
	private boolean showThumbnails;
	
	public ChooserAdapter(Context context, int layout, List<T> items, boolean showThumbnails) {
		super(context, layout, items);
		this.layout = layout;
		this.showThumbnails = showThumbnails;
	}
	
	public T getEntry(int position) {
		return getItem(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(layout, parent, false);
		}
		T item = getItem(position);
		((TextView) view.findViewById(R.id.file_item_name)).setText(item.getName());
		((TextView) view.findViewById(R.id.file_item_data)).setText(item.getData());
		((TextView) view.findViewById(R.id.file_item_date)).setText(item.getDate());
		ImageView icon = (ImageView) view.findViewById(R.id.file_item_icon);
		Bitmap thumbnail = showThumbnails && !item.isFolder() ? decodeThumbnail(item.getPath(), 48) : null;
		if (thumbnail != null) {
			icon.setImageBitmap(thumbnail);
		} else {
			icon.setImageResource(item.getIconId());
		}
		view.setBackgroundColor(item.isSelected() ? MARKED : Color.WHITE);
		return view;
	}
	
	/**
	 * Null for a file that is not an image. Large pictures are decoded at a reduced sample size.
	 */
	static Bitmap decodeThumbnail(String path, int size) {
		String mimeType = URLConnection.guessContentTypeFromName(path);
		if (mimeType == null || !mimeType.startsWith("image/")) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(path, options);
		options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / size);
		options.inJustDecodeBounds = false;
		return decode(path, options);
	}
	
	private static Bitmap decode(String path, BitmapFactory.Options options) {
		try (InputStream in = new FileInputStream(path)) {
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			return null;
		}
	}
}
