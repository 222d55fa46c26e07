/*
 * Lets the user pick audio files from the device's external media store and returns their absolute
 * paths to the calling activity. onCreate wires the list and confirm button, then loadFiles reads
 * up to 1000 audio paths from MediaStore, builds sorted MusicItem rows with a size label and
 * selection flag, and binds them through MusicAdapter. Row taps go through onItemClick to
 * toggleItem or setItemSelected, which keep selectedPaths in step with each item's selected flag.
 * The confirm button puts selectedPaths in the result intent under "selected_files" as RESULT_OK
 * and finishes with a slide transition.
 */
package com.elrivik.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.elrivik.settings.Settings;
import com.elrivik.util.FileUtils;
import com.simply.file.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("DefaultLocale")
public class MusicChooserActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Absolute paths chosen so far. This is the list returned to the caller, and loadFiles uses it
	 * to restore each row's flag. Every add is guarded by an indexOf check, so a path appears at
	 * most once.
	 */
	private ArrayList selectedPaths = new ArrayList();
	public boolean allSelected = false;
	public static int initialMode = 1;
	final int maxFiles = 1000;
	public boolean showThumbnails = true;
	List fileEntries;
	ListView fileList;
	Button confirmButton;
	Settings settings;
	File currentDirectory;
	private MusicAdapter adapter;

	private void confirmSelection() {
		Intent data = new Intent();
		data.putCharSequenceArrayListExtra("selected_files", selectedPaths);
		setResult(RESULT_OK, data);
		closeActivity();
	}

	/**
	 * Rebuilds fileEntries from scratch on each call, so selections survive a reload only through
	 * selectedPaths. If the cursor has no rows, no adapter is set and the select-all checkbox gets
	 * no listener.
	 */
	private void loadFiles(File root, boolean ignoreCache) {

		fileEntries = new ArrayList();
		String[] projection = { MediaStore.MediaColumns.DATA };
		Cursor metacursor = managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.MediaColumns._ID);
		int column_Index = metacursor.getColumnIndex(MediaStore.MediaColumns.DATA);
		// moveToFirst must come before the do-while, because the loop reads the current row before
		// it advances.
		if (metacursor.getCount() > 0) {
			metacursor.moveToFirst();
			int counter = 0;

			do {
				File file = new File(metacursor.getString(column_Index));

				String size = "";
				String sizeString = "";
				size = formatSize(file.length());

				// A size that formats as "0.00" shows the less-than-a-megabyte label instead of a
				// number.
				if (!size.equals("0.00")) {
					sizeString = size + " " + getString(R.string.filechoose_text_mb);
				} else {
					sizeString = getString(R.string.filechoose_text_lessthanmb);
				}

				boolean isFileSelected = false;
				if (selectedPaths.indexOf(file.getAbsolutePath()) != -1) {
					isFileSelected = true;
				}

				fileEntries.add(new MusicItem(this, file.getName(), sizeString, "", file.getAbsolutePath(), "file_icon", false, isFileSelected));

				counter++;
			} while (counter < maxFiles && metacursor.moveToNext());
			// Sorting uses MusicItem's own compareTo and runs after the cap. The 1000 rows kept
			// are therefore the first by _ID, not the first in sorted order.
			Collections.sort(fileEntries);
			adapter = new MusicAdapter(this, this, R.layout.file_item, fileEntries);
			fileList.setAdapter(adapter);
			((CheckBox) findViewById(R.id.file_selectall)).setOnCheckedChangeListener(new MusicSelectAllListener(this));
		}
	}

	private void closeActivity() {
		finish();
		overridePendingTransition(R.anim.fadein, R.anim.torightout);
	}

	public String formatSize(long size) {
		// Bytes to megabytes before formatting, e.g. 3,145,728 bytes gives 3.00.
		return FileUtils.formatDecimal(size / 1024.0 / 1024.0);
	}

	/**
	 * Flips the path's membership in selectedPaths, the row colour and the item's flag together.
	 * itemView may be null, and then only the data changes.
	 */
	public void toggleItem(MusicItem item, View itemView) {
		if (selectedPaths.indexOf(item.getPath()) == -1) {
			selectedPaths.add(item.getPath());
			if (itemView != null)
				itemView.setBackgroundColor(ChooserAdapter.MARKED);
			item.setSelected(true);
		} else {
			selectedPaths.remove(item.getPath());
			if (itemView != null)
				itemView.setBackgroundColor(Color.WHITE);
			item.setSelected(false);
		}
	}

	/**
	 * Repeated calls are harmless. Selecting twice adds the path once, and removing an absent path
	 * leaves the list unchanged.
	 */
	public void setItemSelected(MusicItem item, boolean select) {
		if (select) {
			item.setSelected(true);
			if (selectedPaths.indexOf(item.getPath()) == -1)
				selectedPaths.add(item.getPath());
		} else {
			item.setSelected(false);
			selectedPaths.remove(item.getPath());
		}
	}

	@Override
	public void onBackPressed() {
		closeActivity();
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.file_confirm:
			confirmSelection();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.torightin, R.anim.fadeout);
		settings = new Settings(this);
		showThumbnails = settings.getBoolean("SETTINGS_SHOWTHUMBNAILS");
		setContentView(R.layout.activity_filechooser);
		fileList = (ListView) findViewById(R.id.file_list);
		confirmButton = (Button) findViewById(R.id.file_confirm);
		fileList.setOnItemClickListener(this);
		confirmButton.setOnClickListener(this);
		loadFiles(currentDirectory, false);
	}

	/**
	 * A row whose path is "select_all" sets every entry to the opposite of its own flag. Directory
	 * rows reload with that directory, and any other row is toggled in place.
	 */
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		MusicItem item = adapter.getItem(position);
		if (item.getPath().equalsIgnoreCase("select_all")) {
			boolean select = false;
			if (!item.selected)
				select = true;
			for (int i = 0; i < fileEntries.size(); i++) {
				setItemSelected((MusicItem) fileEntries.get(i), select);
			}
			// setItemSelected does not touch views, so the list is rebuilt and each row repaints
			// from selectedPaths.
			loadFiles(currentDirectory, select);
		} else {
			if (item.getIcon().equalsIgnoreCase("directory_icon") || item.getIcon().equalsIgnoreCase("directory_up")) {
				currentDirectory = new File(item.getPath());
				loadFiles(currentDirectory, false);
			} else {
				toggleItem(item, view);
			}
		}
	}
}
