/*
 * Lets the user pick videos from the device's external media store in a grid and returns their
 * paths. onCreate reads up to 1000 video paths ordered by _ID and hands them to VideoAdapter,
 * which holds the selection state. The OK button copies getSelectedFiles into selectedFiles and
 * returns them under "selected_files" as RESULT_OK. Back closes without setting a result, so the
 * caller receives Android's default RESULT_CANCELED.
 */
package com.elrivik.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;

import com.simply.file.R;

import java.util.ArrayList;

@SuppressLint("DefaultLocale")
public class VideoChooserActivity extends Activity implements View.OnClickListener {
	ArrayList selectedFiles = new ArrayList();
	final int maxFiles = 1000;
	VideoAdapter galleryAdapter;

	private void confirmSelection() {
		Intent data = new Intent();
		data.putCharSequenceArrayListExtra("selected_files", selectedFiles);
		setResult(RESULT_OK, data);
		closeActivity();
	}

	private void closeActivity() {
		finish();
		overridePendingTransition(R.anim.fadein, R.anim.torightout);
	}

	@Override
	public void onBackPressed() {
		closeActivity();
	}

	public void onClick(View v) {
		if (v.getId() == R.id.gallery_ok) {
			// The selection is read from the adapter only at confirm time; until then
			// selectedFiles stays empty.
			selectedFiles = galleryAdapter.getSelectedFiles();
			confirmSelection();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		String[] projection = { MediaStore.MediaColumns.DATA };
		ArrayList filePathsList = new ArrayList();
		Cursor metacursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Video.VideoColumns._ID);
		int column_Index = metacursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
		// With no videos, no adapter is set and neither the OK button nor select-all gets a
		// listener, so only back leaves the screen.
		if (metacursor.getCount() > 0) {
			metacursor.moveToFirst();
			int counter = 0;

			do {
				filePathsList.add(metacursor.getString(column_Index));

				counter++;
			} while (counter < maxFiles && metacursor.moveToNext());
			galleryAdapter = new VideoAdapter(this, this, filePathsList);
			((GridView) findViewById(R.id.gridView1)).setAdapter(galleryAdapter);
			((Button) findViewById(R.id.gallery_ok)).setOnClickListener(this);
			((CheckBox) findViewById(R.id.gallery_selectall)).setOnCheckedChangeListener(new VideoSelectAllListener(this));
		}
	}
}
