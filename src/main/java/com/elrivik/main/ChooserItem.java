package com.elrivik.main;

import android.content.Context;

/**
 * One row of a chooser list. The type names the row's drawable (e.g. "directory_icon"), looked up
 * by name when the row is drawn. Rows sort by name, ignoring case.
 */
public class ChooserItem implements Comparable<ChooserItem> {
	private Context context;
	private String name;
	private String data;
	private String date;
	private String path;
	private String type;
	private boolean folder;
	boolean selected;
	
	public ChooserItem(Context context, String name, String data, String date, String path, String type, boolean folder, boolean selected) {
		this.context = context;
		this.name = name;
		this.data = data;
		this.date = date;
		this.path = path;
		this.type = type;
		this.folder = folder;
		this.selected = selected;
	}
	
	public String getName() {
		return name;
	}
	
	public String getData() {
		return data;
	}
	
	public String getDate() {
		return date;
	}
	
	public String getPath() {
		return path;
	}
	
	public String getType() {
		return type;
	}
	
	public boolean isFolder() {
		return folder;
	}
	
	public boolean isSelected() {
		return selected;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public int getIconId() {
		return context.getResources().getIdentifier(type, "drawable", context.getPackageName());
	}
	
	@Override
	public int compareTo(ChooserItem other) {
		return name.toLowerCase().compareTo(other.getName().toLowerCase());
	}
}
