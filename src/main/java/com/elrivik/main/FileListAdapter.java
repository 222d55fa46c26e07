package com.elrivik.main;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * The list of files selected for sending on MainActivity: one path a row.
 */
public class FileListAdapter extends ArrayAdapter {

	public FileListAdapter(Context context, MainActivity activity, int layout, ArrayList items) {
		super(context, layout, items);
	}
}
