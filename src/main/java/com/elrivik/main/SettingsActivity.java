/*
 * Shows and edits two stored settings: the default directory and whether thumbnails are shown.
 * onCreate wires the views, creates Settings, then fills the directory label and checkbox from
 * stored values. The directory button starts DirectoryChooserActivity with request code 0, and
 * onActivityResult stores the returned path and refreshes the label. Toggling the checkbox writes
 * SETTINGS_SHOWTHUMBNAILS at once; MusicChooserActivity reads this key when it is created.
 */
package com.elrivik.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elrivik.settings.Settings;
import com.simply.file.R;

public class SettingsActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	Button directoryButton;
	TextView directoryText;
	Settings settings;
	final int initialFlag = 0x0;
	CheckBox thumbnailsCheckBox;

	private void closeActivity() {
		finish();
		overridePendingTransition(R.anim.fadein, R.anim.tobelow);
	}

	public void refreshDirectoryText() {
		String directoryString = settings.getString("SETTINGS_DEFAULTDIRECTORY");
		directoryText.setText(directoryString);
	}

	public void loadThumbnailSetting() {
		boolean isChecked = settings.getBoolean("SETTINGS_SHOWTHUMBNAILS");
		thumbnailsCheckBox.setChecked(isChecked);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the directory chooser started in onClick. Only with RESULT_OK does data
		// carry "selected_directory".
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				String choice = data.getStringExtra("selected_directory");
				// The chosen path is stored twice: through setDirectory and under
				// SETTINGS_DEFAULTDIRECTORY, the key that refreshDirectoryText reads back.
				settings.setDirectory(choice);
				settings.putString("SETTINGS_DEFAULTDIRECTORY", choice);
				refreshDirectoryText();
			}
		}
	}

	@Override
	public void onBackPressed() {
		closeActivity();
	}

	/**
	 * Saves on every change, with no confirm step. Because the listener is attached before
	 * loadThumbnailSetting runs, restoring a stored true value also fires this and writes the same
	 * value back.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.settings_set_thumbnails:
			settings.putBoolean("SETTINGS_SHOWTHUMBNAILS", isChecked);
			break;
		default:
			break;
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.settings_directory_selectdi:
			Intent intent = new Intent(this, DirectoryChooserActivity.class);
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This entry animation pairs with the exit animation in closeActivity.
		overridePendingTransition(R.anim.toabove, R.anim.fadeout);
		setContentView(R.layout.activity_settings);
		directoryButton = (Button) findViewById(R.id.settings_directory_selectdi);
		directoryButton.setOnClickListener(this);
		directoryText = (TextView) findViewById(R.id.settings_directory_text);
		thumbnailsCheckBox = (CheckBox) findViewById(R.id.settings_set_thumbnails);
		thumbnailsCheckBox.setOnCheckedChangeListener(this);
		// Settings must exist before refreshDirectoryText and loadThumbnailSetting, which both
		// read from it.
		settings = new Settings(this);
		refreshDirectoryText();
		loadThumbnailSetting();
	}
}
