/*
 * Lets the user browse the file system one directory at a time and return one writable directory
 * path to the calling activity. onCreate starts at the saved default directory. Each row click
 * either rebuilds the list for the tapped directory through loadDirectory or, on the select entry,
 * hands the shown directory to returnSelection. A long click passes the row's path to
 * returnSelection directly. returnSelection asks isSelectable, which shows a message and blocks
 * restricted or unwritable paths; only an accepted path is normalized, set as the RESULT_OK extra
 * "selected_directory", and ends the activity.
 */
package com.elrivik.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
public class DirectoryChooserActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Directory being listed. onItemClick replaces it before each reload, and the select entry
	 * returns it.
	 */
	private File currentDirectory;
	ListView listView;
	private String rootPath = "/";
	private DirectoryAdapter adapter;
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
	
	private void loadDirectory(File dir, boolean selectAll) {
		// listFiles can return null for an unreadable directory. The loop then throws inside the
		// try, and the empty catch leaves only the Back and select rows.
		File[] flst = dir.listFiles();
		
		setTitle(dir.getAbsolutePath());
		
		List dirs = new ArrayList();
		files = new ArrayList();
		
		try {
			for (File file: flst) {
				final Date lastModifiedDate = new Date(file.lastModified());
	            final String lastModifiedDateStr = DateFormat.getDateInstance().format(lastModifiedDate);
				if (file.isDirectory()) {
					// Builds the count label: one child gives "1 item", three give "3 items", and
					// null children give "0 items".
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
					dirs.add(new DirectoryItem(this, file.getName(), itemCount, lastModifiedDateStr, file.getAbsolutePath(), "directory_icon", true, false));
				}
			}
		} catch (Exception e) {
			
		}
		
		Collections.sort(dirs);
		Collections.sort(files);
		dirs.addAll(files);
		int offset = 0;
		// The Back row is left out only at the root. Its path is the parent, so clicking it
		// navigates up.
		if (!dir.getAbsolutePath().equalsIgnoreCase(rootPath)) {
			dirs.add(
					0,
					new DirectoryItem(this, "Back", "", "", dir.getParent(), "directory_up", true, false));
			offset++;
		}
		
		// Entry that selects the directory currently shown
		dirs.add(
				offset,
				new DirectoryItem(this, getString(R.string.filechoose_text_selectdir), "", "", "select_all", "directory_checkall", true, selectAll));
		
		// A new adapter is built on every load, so positions in onItemClick refer to the latest
		// list.
		adapter = new DirectoryAdapter(this, this, R.layout.file_item, dirs);
		listView.setAdapter(adapter);
	}
	
	private void returnSelection(String filePath) {
		if (isSelectable(filePath)) {
			Intent intent = new Intent();
			intent.putExtra("selected_directory", FileUtils.normalizePath(filePath));
			setResult(Activity.RESULT_OK, intent);
			finishWithAnimation();
		}
	}
	
	private boolean isSelectable(String filePath) {
		// messageId stays -1 when the path is allowed. A path that is not writable always gets
		// the cannot-write message, even if it also matched a restricted path.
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
		
		// If reading the saved default directory throws, browsing starts at MainActivity.rootPath
		// instead.
		try {
			currentDirectory = new File(settings.getValue("SETTINGS_DEFAULTDIRECTORY"));
		} catch (Exception e) {
			currentDirectory = new File(MainActivity.rootPath);
		}
		listView = (ListView) findViewById(R.id.file_list);
		confirmButton = (Button) findViewById(R.id.file_confirm);
		TextView hintText = (TextView) findViewById(R.id.file_showhint);
		hintText.setText(getString(R.string.dirchoose_text_hint));
		
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		confirmButton.setOnClickListener(this);
		
		// A path is picked from the select entry or by long click, so the confirm button and
		// select-all box are hidden.
		confirmButton.setVisibility(View.GONE);
		CheckBox selectAll = (CheckBox) findViewById(R.id.file_selectall);
		selectAll.setVisibility(View.GONE);
		loadDirectory(currentDirectory, false);
		
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		DirectoryItem item = adapter.getEntry(position);
		// The select entry's path is the marker "select_all", not a real path. Its type fails the
		// navigation test below, so this click only tries to return the shown directory.
		if (item.getPath().equalsIgnoreCase("select_all")) {
			returnSelection(currentDirectory.getAbsolutePath());
		}
		if (item.getType().equalsIgnoreCase("directory_icon") || item.getType().equalsIgnoreCase("directory_up")) {
			currentDirectory = new File(item.getPath());
			loadDirectory(currentDirectory, false);
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		DirectoryItem item = adapter.getEntry(position);
		returnSelection(item.getPath());
		return true;
	}
}
