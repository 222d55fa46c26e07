/*
 * Subclasses supply the thumbnail for each path, and the marked paths are kept in selected.
 * Subclasses hand that list out, and select-all listeners fill or empty it through setAllSelected.
 * A tap updates the list and that cell's colour at once, without redrawing the grid.
 */
package com.elrivik.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.simply.file.R;

import java.util.ArrayList;

/**
 * Cells of the activity_gallery grid, one per media path. A tap on a cell marks or unmarks its
 * path; marked cells are drawn in the choosers' selection colour.
 */
public abstract class GalleryAdapter extends BaseAdapter {
	private Context context;
	private ArrayList paths;
	/**
	 * Subclass getters return this very list, so callers see later taps and select-all changes.
	 */
	ArrayList selected = new ArrayList();
	
	public GalleryAdapter(Context context, ArrayList paths) {
		this.context = context;
		this.paths = paths;
	}
	
	abstract Bitmap getThumbnail(String path);
	
	/**
	 * Clearing first stops paths marked by earlier taps from being added a second time;
	 * notifyDataSetChanged then redraws every cell in its new colour.
	 */
	public void setAllSelected(boolean select) {
		selected.clear();
		if (select) {
			selected.addAll(paths);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return paths.size();
	}
	
	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views come from this adapter, so the cast holds, and sizing is needed only for
		// new cells: at density 2.0 a cell is 192 px high with 12 px padding.
		ImageView cell = (ImageView) convertView;
		if (cell == null) {
			float density = context.getResources().getDisplayMetrics().density;
			int size = (int) (96 * density), padding = (int) (6 * density);
			cell = new ImageView(context);
			cell.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, size));
			cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
			cell.setCropToPadding(true);
			cell.setPadding(padding, padding, padding, padding);
		}
		final String path = (String) paths.get(position);
		Bitmap thumbnail = getThumbnail(path);
		if (thumbnail != null) {
			cell.setImageBitmap(thumbnail);
		} else {
			cell.setImageResource(R.drawable.file_icon);
		}
		cell.setBackgroundColor(selected.contains(path) ? ChooserAdapter.MARKED : Color.WHITE);
		// The listener is replaced on every bind, so a recycled cell toggles the path it now
		// shows.
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selected.contains(path)) {
					selected.remove(path);
					v.setBackgroundColor(Color.WHITE);
				} else {
					selected.add(path);
					v.setBackgroundColor(ChooserAdapter.MARKED);
				}
			}
		});
		return cell;
	}
}
