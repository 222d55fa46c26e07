/*
 * Shows up to 1000 images from the external media store in a grid and returns the paths the user
 * marks. onCreate queries only the file path column, ordered by ID, then builds the adapter and
 * wires the confirm button and select-all box. The confirm button copies the adapter's selection
 * and returns it as the RESULT_OK extra "selected_files".
 */
package com.elrivik.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;

import com.simply.file.R;

import java.util.ArrayList;

@SuppressLint("DefaultLocale")
public class ImageChooserActivity extends Activity implements View.OnClickListener {
	ImageAdapter adapter;
	ArrayList selectedImages = new ArrayList();
	final int maxImages = 1000;
	
	private void confirmSelection() {
		Intent intent = new Intent();
		intent.putCharSequenceArrayListExtra("selected_files", selectedImages);
		setResult(Activity.RESULT_OK, intent);
		finishWithAnimation();
	}
	
	private void finishWithAnimation() {
		finish();
		overridePendingTransition(R.anim.fadein, R.anim.torightout);
	}
	
	@Override
	public void onBackPressed() {
		finishWithAnimation();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gallery_ok:
			selectedImages = adapter.getSelected();
			confirmSelection();
			break;
		default:
			break;
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_gallery);
		
		String[] projection = {Media.DATA};
		ArrayList mediaPaths = new ArrayList();
		Cursor mediaCursor = this.managedQuery(Media.EXTERNAL_CONTENT_URI, projection, null, null, Media._ID);
		int dataIndex = mediaCursor.getColumnIndex(Media.DATA);
		// With no images nothing is wired: the grid gets no adapter, and neither the button nor
		// the select-all box gets a listener.
		if (mediaCursor.getCount() > 0) {
			mediaCursor.moveToFirst();
			int i = 0;
			// The do-while reads the first row before testing, so i counts the rows taken. It
			// stops after the 1000th row or at the last row.
			do {
				mediaPaths.add(mediaCursor.getString(dataIndex));
				i++;
			} while (i < maxImages && mediaCursor.moveToNext());
			adapter = new ImageAdapter(this, this, mediaPaths);
			GridView gridView = (GridView) findViewById(R.id.gridView1);
			gridView.setAdapter(adapter);
			
			Button confirmButton = (Button) findViewById(R.id.gallery_ok);
			confirmButton.setOnClickListener(this);
			CheckBox selectAll = (CheckBox) findViewById(R.id.gallery_selectall);
			selectAll.setOnCheckedChangeListener(new ImageCheckListener(this));
			
		}
	}
	
}
