/*
 * Lets the user browse from external storage, mark any number of files across directories, and
 * return their absolute paths. loadDirectory rebuilds the list for a directory, sizing each file
 * and pre-checking rows whose path is already in selectedFiles, so marks survive navigation. A row
 * click either descends into a directory or toggles a file through toggleSelection, while
 * setItemSelected sets a given state without toggling. The confirm button returns the whole
 * selectedFiles list as the RESULT_OK extra "selected_files" and ends the activity.
 */
package com.elrivik.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.simply.file.R;
import com.elrivik.util.FileUtils;
import com.elrivik.settings.Settings;

import java.io.File;
import java.sql.Date;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("DefaultLocale")
public class FileChooserActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	public static int startValue = 1;
	File currentDirectory;
	private String storagePath;
	ListView listView;
	private String rootPath = "/";
	private FileAdapter adapter;
	/**
	 * Holds the absolute paths of marked files across directory changes. Entries stay unique
	 * because toggleSelection and setItemSelected both check indexOf before adding.
	 */
	private ArrayList selectedFiles = new ArrayList();
	Settings settings;
	Button confirmButton;
	public boolean showThumbnails = true;
	List files;
	public boolean selectAllChecked = false;
	
	private void confirmSelection() {
		Intent intent = new Intent();
		intent.putCharSequenceArrayListExtra("selected_files", selectedFiles);
		setResult(Activity.RESULT_OK, intent);
		finishWithAnimation();
	}
	
	private void loadDirectory(File dir, boolean selectAll) {
		setTitle(dir.getAbsolutePath());
		
		File[] flst = dir.listFiles();
		List dirs = new ArrayList();
		files = new ArrayList();
		
		try {
			// A null listing throws inside the try, and the empty catch leaves the list with no
			// directory or file rows.
			for (File file: flst) {
				final Date lastModifiedDate = new Date(file.lastModified());
	            final String lastModifiedDateStr = DateFormat.getDateInstance().format(lastModifiedDate);
				if (file.isDirectory()) {
					dirs.add(
							new FileItem(this,
									file.getName(),
									"",
									lastModifiedDateStr,
									file.getAbsolutePath(),
									"directory_icon",
									true,
									false));
				} else {
					String size = formatSize(file.length());
					// A size that formats to "0.00" gets the less-than-a-megabyte label instead of
					// a number. Any other value gets the megabyte unit appended.
					size = size.equals("0.00") ? size : size + " " + getString(R.string.filechoose_text_mb);
					size = size.equals("0.00") ? getString(R.string.filechoose_text_lessthanmb) : size;
					// Files already in selectedFiles start checked, so returning to a directory
					// shows the earlier marks.
					boolean checkBox = selectedFiles.indexOf(file.getAbsolutePath()) == -1 ? false : true;
					
					files.add(
							new FileItem(this,
									file.getName(),
									size,
									lastModifiedDateStr,
									file.getAbsolutePath(),
									"file_icon",
									false,
									checkBox));
				}
			}
		} catch (Exception e) {
			
		}
		
		Collections.sort(dirs);
		Collections.sort(files);
		dirs.addAll(files);
		// Back is prepended only away from the root, so at the root the first row is a directory
		// or a file.
		if (!dir.getAbsolutePath().equalsIgnoreCase(rootPath)) {
			dirs.add(
					0,
					new FileItem(this, getString(R.string.filechoose_text_back), "", "", dir.getParent(), "directory_up", true, false));
		}
		adapter = new FileAdapter(this, this, R.layout.file_item, dirs);
		listView.setAdapter(adapter);
	}
	
	private void finishWithAnimation() {
		finish();
		overridePendingTransition(R.anim.fadein, R.anim.torightout);
	}
	
	/**
	 * Converts bytes to megabytes before formatting; for example, 5,242,880 / 1024 / 1024 = 5.0.
	 */
	public String formatSize(long amount) {
		return FileUtils.formatDecimal((double) amount / 1024 / 1024);
	}
	
	/**
	 * Flips one file's mark in both selectedFiles and the item. The row background changes only
	 * when a view is passed, so a caller without a view updates just the data.
	 */
	public void toggleSelection(FileItem item, View view) {
		if (selectedFiles.indexOf(item.getPath()) == -1) {
			selectedFiles.add(item.getPath());
			if (view != null) {
				view.setBackgroundColor(ChooserAdapter.MARKED);
			}
			item.setSelected(true);
		} else {
			selectedFiles.remove(item.getPath());
			if (view != null) {
				view.setBackgroundColor(Color.WHITE);
			}
			item.setSelected(false);
		}
	}
	
	/**
	 * Sets a given state rather than flipping it, so repeated calls with the same value change
	 * nothing. Removing a path that is not in the list does nothing.
	 */
	public void setItemSelected(FileItem item, boolean checked) {
		if (checked) {
			item.setSelected(true);
			if (selectedFiles.indexOf(item.getPath()) == -1) {
				selectedFiles.add(item.getPath());
			}
		} else {
			item.setSelected(false);
			selectedFiles.remove(item.getPath());
		}
	}
	
	@Override
	public void onBackPressed() {
		finishWithAnimation();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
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
		
		// Browsing starts at external storage, not at a saved default directory.
		storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		currentDirectory = new File(storagePath);
		listView = (ListView) findViewById(R.id.file_list);
		confirmButton = (Button) findViewById(R.id.file_confirm);
		listView.setOnItemClickListener(this);
		confirmButton.setOnClickListener(this);
		loadDirectory(currentDirectory, false);
		
		CheckBox selectAll = (CheckBox) findViewById(R.id.file_selectall);
		selectAll.setOnCheckedChangeListener(new FileCheckListener(this));
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		FileItem item = adapter.getEntry(position);
		if (item.getType().equalsIgnoreCase("directory_icon") || item.getType().equalsIgnoreCase("directory_up")) {
			currentDirectory = new File(item.getPath());
			loadDirectory(currentDirectory, false);
		} else {
			toggleSelection(item, view);
		}
	}
}
