/*
 * Lets the user browse from external storage and return one writable file or directory path to the
 * caller. Directories and files are both listed, but a plain click only acts on directory, Back
 * and select rows. It navigates through loadDirectory or, on the select entry, returns the shown
 * directory. A long click passes any row's path to returnSelection, which asks isSelectable to
 * block restricted or unwritable paths with a message. An accepted path is normalized, set as the
 * RESULT_OK extra "selected_files", and ends the activity.
 */
package com.elrivik.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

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
public class FileFolderChooserActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private File currentDirectory;
	ListView listView;
	private String rootPath = "/";
	private FolderAdapter adapter;
	private ArrayList selectedItems = new ArrayList();
	Button confirmButton;
	Settings settings;
	List files;
	
	/**
	 * Paths are matched by exact string equality, so only these two spellings are blocked here.
	 */
	final String[] restrictedPaths = new String[] {"/", "/root"};
	
	private void finishWithAnimation() {
		finish();
		overridePendingTransition(R.anim.fadein, R.anim.torightout);
	}
	
	/**
	 * Subdirectories are listed first, then files, each sorted by name.
	 */
	private void loadDirectory(File dir, boolean selectAll) {
		File[] flst = dir.listFiles();
		
		setTitle(dir.getAbsolutePath());
		
		List dirs = new ArrayList();
		files = new ArrayList();
		
		try {
			// If listFiles returned null, this loop throws and the empty catch leaves only the
			// Back and select rows.
			for (File file: flst) {
				final Date lastModifiedDate = new Date(file.lastModified());
	            final String lastModifiedDateStr = DateFormat.getDateInstance().format(lastModifiedDate);
				if (file.isDirectory()) {
					// Builds the count label: one child gives "1 item", while no children or an
					// unreadable directory give "0 items".
					String itemCount = "";
					File[] children = file.listFiles();
					if (children != null) {
						itemCount = String.valueOf(children.length);
					} else {
						itemCount = "0";
					}
					if (children != null && children.length == 1) {
						itemCount = itemCount + " item";
					} else {
						itemCount = itemCount + " items";
					}
					dirs.add(new FolderItem(this, file.getName(), itemCount, lastModifiedDateStr, file.getAbsolutePath(), "directory_icon", true, false));
				} else {
					// Files get no size or count text and are never pre-checked. They can be
					// picked only by long click.
					files.add(new FolderItem(this, file.getName(), "", lastModifiedDateStr, file.getAbsolutePath(), "file_icon", false, false));
				}
			}
		} catch (Exception e) {
			
		}
		
		Collections.sort(dirs);
		Collections.sort(files);
		dirs.addAll(files);
		// offset places the select entry right after Back, or first in the list at the root.
		int offset = 0;
		if (!dir.getAbsolutePath().equalsIgnoreCase(rootPath)) {
			dirs.add(
					0,
					new FolderItem(this, "Back", "", "", dir.getParent(), "directory_up", true, false));
			offset++;
		}
		
		// Entry that selects the directory currently shown
		dirs.add(
				offset,
				new FolderItem(this, getString(R.string.filechoose_text_selectdir), "", "", "select_all", "directory_checkall", true, selectAll));
		
		adapter = new FolderAdapter(this, this, R.layout.file_item, dirs);
		listView.setAdapter(adapter);
	}
	
	private void returnSelection(String filePath) {
		if (isSelectable(filePath)) {
			Intent intent = new Intent();
			intent.putExtra("selected_files", FileUtils.normalizePath(filePath));
			setResult(Activity.RESULT_OK, intent);
			finishWithAnimation();
		}
	}
	
	/**
	 * A path passes only if it is neither in restrictedPaths nor unwritable. A failure shows its
	 * message through settings, and an unwritable path gets the cannot-write message.
	 */
	private boolean isSelectable(String filePath) {
		int messageId = -1;
		for (String item : restrictedPaths) {
			if (filePath.equals(item)) {
				messageId = R.string.settings_chooser_text_cannotselect;
				break;
			}
		}
		if (!new File(filePath).canWrite()){
			messageId = R.string.settings_chooser_text_cannotselect_cannotwrite;
		}
		if (messageId != -1) {
			settings.showMessage(getString(messageId));
		}
		return messageId == -1;
	}
	
	@Override
	public void onBackPressed() {
		finishWithAnimation();
	}
	
	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		overridePendingTransition(R.anim.torightin, R.anim.fadeout);
		settings = new Settings(this);
		setContentView(R.layout.activity_filechooser);
		
		// If reading the external storage path throws, browsing starts at MainActivity.rootPath
		// instead.
		try {
			currentDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
		} catch (Exception e) {
			currentDirectory = new File(MainActivity.rootPath);
		}
		listView = (ListView) findViewById(R.id.file_list);
		confirmButton = (Button) findViewById(R.id.file_confirm);
		TextView hintText = (TextView) findViewById(R.id.file_showhint);
		hintText.setText(getString(R.string.filefolderchoose_text_hint));
		
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		confirmButton.setOnClickListener(this);
		
		// The confirm button and select-all box are hidden because one path is returned straight
		// from a row click or long click.
		confirmButton.setVisibility(View.GONE);
		CheckBox selectAll = (CheckBox) findViewById(R.id.file_selectall);
		selectAll.setVisibility(View.GONE);
		loadDirectory(currentDirectory, false);
		
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		FolderItem item = adapter.getEntry(position);
		if (item.getPath().equalsIgnoreCase("select_all")) {
			returnSelection(currentDirectory.getAbsolutePath());
		}
		// A file row matches neither test, so a plain click on it does nothing.
		if (item.getType().equalsIgnoreCase("directory_icon") || item.getType().equalsIgnoreCase("directory_up")) {
			currentDirectory = new File(item.getPath());
			loadDirectory(currentDirectory, false);
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		FolderItem item = adapter.getEntry(position);
		returnSelection(item.getPath());
		return true;
	}
}
