/*
 * Robolectric tests for the chooser screens. They create sized files in the shadow external
 * storage or fill the Media provider's rows, then start a chooser and drive its list or grid with
 * tap, press and the checkbox. Each test checks the "selected_files" or "selected_directory" extra
 * of the result intent, or the toast shown when a choice is refused. setUp clears Media.rows and
 * registers the provider under the "media" authority before every test, so rows from one test
 * never reach another.
 */
package com.elrivik.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrivik.settings.Settings;
import com.simply.file.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChooserTest {
	/** Stands in for the platform's media provider: rows of _data per table ("images", "video", "audio"). */
	public static class Media extends ContentProvider {
		/**
		 * The field is static because Robolectric, not the test, builds the provider instance.
		 * Tests fill it before starting an activity, keyed by table name.
		 */
		static Map<String, List<String>> rows = new HashMap<>();
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
			// Path segment 1 names the table; for a path such as /external/images/media it is
			// "images".
			List<String> paths = rows.get(uri.getPathSegments().get(1));
			// A table with no rows gives an empty cursor that still has its _data column.
			for (int i = 0; paths != null && i < paths.size(); i++) cursor.addRow(new Object[] {paths.get(i)});
			return cursor;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	private File storage;

	@Before
	public void setUp() {
		// Robolectric's external storage folder may not exist yet, so it is created before files
		// are placed in it.
		storage = Environment.getExternalStorageDirectory();
		storage.mkdirs();
		Media.rows.clear();
		Robolectric.setupContentProvider(Media.class, "media");
	}

	private File file(String name, long size) throws Exception {
		File file = new File(storage, name);
		file.getParentFile().mkdirs();
		// setLength gives the file an exact size without writing content. The size labels checked
		// later depend only on that length.
		new RandomAccessFile(file, "rw").setLength(size);
		return file;
	}

	private static <T extends Activity> T start(Class<T> type) {
		// setup() takes the activity through create, start and resume, so its views exist before
		// the test reads them.
		return Robolectric.buildActivity(type, new Intent()).setup().get();
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.file_list);
	}

	private static void tap(ListView list, int position) {
		// A fresh row view is built with a null convertView, and the position also serves as the
		// id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static void press(ListView list, int position) {
		// The long-click listener is called directly with a null view, so the chooser must not
		// rely on that view.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
	}

	private static String text(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private static int colour(ListView list, int position) {
		// The cast assumes the row background is a ColorDrawable; any other background fails the
		// test with ClassCastException.
		return ((ColorDrawable) list.getAdapter().getView(position, null, list).getBackground()).getColor();
	}

	private static Intent result(Activity activity) {
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		return shadowOf(activity).getResultIntent();
	}

	/** "/" is refused as restricted; where it cannot be written either, that message wins. */
	private static final int ROOT_MESSAGE = new File("/").canWrite()
			? R.string.settings_chooser_text_cannotselect : R.string.settings_chooser_text_cannotselect_cannotwrite;

	/**
	 * A refusal means the expected toast is shown and the activity has not finished.
	 */
	private static void refused(Activity activity, int message) {
		assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void filesAreListedMarkedAcrossFoldersAndReturned() throws Exception {
		File big = file("b.txt", 2 * 1024 * 1024);
		file("A.txt", 10);
		File inner = file("sub/c.txt", 10);
		new File(storage, "Zdir").mkdir();
		FileChooserActivity activity = start(FileChooserActivity.class);
		ListView list = list(activity);
		// Row 0 is Back, then folders, then files. Each group is ordered ignoring case: "sub"
		// precedes "Zdir" and "A.txt" precedes "b.txt".
		String[] names = {"Back", "sub", "Zdir", "A.txt", "b.txt"};
		for (int i = 0; i < names.length; i++) assertEquals(names[i], text(list, i, R.id.file_item_name));
		// 10 bytes shows "less than 1 MB"; 2 * 1024 * 1024 = 2097152 bytes shows "2.00 MB".
		assertEquals("less than 1 MB", text(list, 3, R.id.file_item_data));
		assertEquals("2.00 MB", text(list, 4, R.id.file_item_data));

		// Two taps mark and then unmark b.txt, leaving a white row. The third tap marks it again.
		tap(list, 4);
		tap(list, 4);
		assertEquals(Color.WHITE, colour(list, 4));
		tap(list, 4);
		// Opening sub leaves only Back and c.txt, so the adapter holds 2 rows.
		tap(list, 1);
		assertEquals(2, list.getAdapter().getCount());
		((CheckBox) activity.findViewById(R.id.file_selectall)).setChecked(true);
		assertEquals(Color.rgb(0, 190, 190), colour(list, 1));
		// After going Back the title is the storage path again, and b.txt is still marked, so
		// marks survive moving between folders.
		tap(list, 0);
		assertEquals(storage.getAbsolutePath(), activity.getTitle().toString());
		assertEquals(Color.rgb(0, 190, 190), colour(list, 4));

		activity.findViewById(R.id.file_confirm).performClick();
		// b.txt, marked first, comes before c.txt in the returned list.
		assertEquals(Arrays.asList(big.getAbsolutePath(), inner.getAbsolutePath()),
				result(activity).getCharSequenceArrayListExtra("selected_files"));
	}

	@Test
	public void imageFilesShowTheirPictureOnlyWithThumbnailsOn() throws Exception {
		FileOutputStream out = new FileOutputStream(file("pic.png", 0));
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// A new activity is started for each setting, so each one reads the stored value afresh.
		// Thumbnails off must not show the 4-pixel picture.
		for (boolean on : new boolean[] {false, true}) {
			new Settings(RuntimeEnvironment.getApplication()).putBoolean("SETTINGS_SHOWTHUMBNAILS", on);
			ListView list = list(start(FileChooserActivity.class));
			ImageView icon = (ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.file_item_icon);
			assertEquals(on, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 4);
		}
	}

	private static int topMiddle(View cell) {
		// The cell is drawn into a bitmap, and the pixel one row below its top edge, in the middle
		// column, is sampled.
		Bitmap picture = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
		cell.draw(new Canvas(picture));
		return picture.getPixel(cell.getWidth() / 2, 1);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void imageGridMarksUpToAThousandPaths() {
		List<String> paths = new ArrayList<>();
		for (int i = 0; i < 1001; i++) paths.add("/media/" + i + ".jpg");
		Media.rows.put("images", paths);
		ImageChooserActivity activity = start(ImageChooserActivity.class);
		GridView grid = (GridView) activity.findViewById(R.id.gridView1);
		// The provider holds 1001 rows, but the grid shows only 1000.
		assertEquals(1000, grid.getAdapter().getCount());
		// Idling lets the grid lay out its children before getChildAt is used.
		shadowOf(Looper.getMainLooper()).idle();
		// Cell 2 is marked and then unmarked, and cell 1 is marked, so only "/media/1.jpg" comes
		// back.
		grid.getChildAt(2).performClick();
		grid.getChildAt(1).performClick();
		grid.getChildAt(2).performClick();
		// The picture stays inside the cell's padding, so only the marked cell has a frame
		assertEquals(ChooserAdapter.MARKED, topMiddle(grid.getChildAt(1)));
		assertEquals(Color.WHITE, topMiddle(grid.getChildAt(2)));
		activity.findViewById(R.id.gallery_ok).performClick();
		assertEquals(Arrays.asList("/media/1.jpg"), result(activity).getCharSequenceArrayListExtra("selected_files"));
	}

	@Test
	public void videoGridSelectsAllAndStaysEmptyWithoutRows() {
		VideoChooserActivity empty = start(VideoChooserActivity.class);
		// With no video rows the grid gets no adapter, and OK leaves the activity open.
		assertEquals(null, ((GridView) empty.findViewById(R.id.gridView1)).getAdapter());
		empty.findViewById(R.id.gallery_ok).performClick();
		assertFalse(empty.isFinishing());

		Media.rows.put("video", Arrays.asList("/media/a.mp4", "/media/b.mp4"));
		VideoChooserActivity activity = start(VideoChooserActivity.class);
		((CheckBox) activity.findViewById(R.id.gallery_selectall)).setChecked(true);
		activity.findViewById(R.id.gallery_ok).performClick();
		assertEquals(Media.rows.get("video"), result(activity).getCharSequenceArrayListExtra("selected_files"));
	}

	@Test
	public void musicIsSortedWithSizesMarkedAndReturned() throws Exception {
		// The larger b.mp3 comes first in the provider rows. 3 * 1024 * 1024 = 3145728 bytes shows
		// "3.00 MB".
		File b = file("b.mp3", 3 * 1024 * 1024);
		File a = file("A.mp3", 10);
		Media.rows.put("audio", Arrays.asList(b.getPath(), a.getPath()));
		MusicChooserActivity activity = start(MusicChooserActivity.class);
		ListView list = list(activity);
		// The list is sorted by name, so A.mp3 shows at position 0 even though the provider lists
		// it second.
		assertEquals("A.mp3", text(list, 0, R.id.file_item_name));
		assertEquals("less than 1 MB", text(list, 0, R.id.file_item_data));
		assertEquals("3.00 MB", text(list, 1, R.id.file_item_data));
		// Three taps leave b.mp3 marked before select-all marks the rest. The result keeps the
		// provider's row order, b then a.
		tap(list, 1);
		tap(list, 1);
		tap(list, 1);
		((CheckBox) activity.findViewById(R.id.file_selectall)).setChecked(true);
		activity.findViewById(R.id.file_confirm).performClick();
		assertEquals(Arrays.asList(b.getPath(), a.getPath()), result(activity).getCharSequenceArrayListExtra("selected_files"));
	}

	@Test
	public void fileFolderChooserListsFoldersThenFilesAndReturnsOne() throws Exception {
		file("docs/a.txt", 1);
		file("pics/a.png", 1);
		file("pics/b.png", 1);
		file("x.txt", 1);
		FileFolderChooserActivity activity = start(FileFolderChooserActivity.class);
		ListView list = list(activity);
		// There are five rows: two before the folders, then docs, pics and x.txt.
		assertEquals(5, list.getAdapter().getCount());
		// A folder's data line counts its children: one child gives "1 item", two give "2 items".
		assertEquals("1 item", text(list, 2, R.id.file_item_data));
		assertEquals("2 items", text(list, 3, R.id.file_item_data));
		assertEquals("x.txt", text(list, 4, R.id.file_item_name));
		// A long press on a folder returns it at once, without opening it.
		press(list, 3);
		assertEquals(new File(storage, "pics").getPath(), result(activity).getStringExtra("selected_files"));

		activity = start(FileFolderChooserActivity.class);
		list = list(activity);
		// Tapping docs opens it, and row 1 there returns docs itself.
		tap(list, 2);
		tap(list, 1);
		assertEquals(new File(storage, "docs").getPath(), result(activity).getStringExtra("selected_files"));

		activity = start(FileFolderChooserActivity.class);
		press(list(activity), 4);
		assertEquals(new File(storage, "x.txt").getPath(), result(activity).getStringExtra("selected_files"));
	}

	@Test
	public void fileFolderChooserRefusesRootAndUnwritableFolders() throws Exception {
		// The folder is listed while it exists and deleted afterwards, so its row now names a
		// folder that can't be written.
		File gone = new File(storage, "gone");
		gone.mkdir();
		FileFolderChooserActivity activity = start(FileFolderChooserActivity.class);
		gone.delete();
		press(list(activity), 2);
		refused(activity, R.string.settings_chooser_text_cannotselect_cannotwrite);

		// Moving external storage to "/" makes the chooser open at the root.
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/"));
		activity = start(FileFolderChooserActivity.class);
		tap(list(activity), 0);
		refused(activity, ROOT_MESSAGE);
	}

	@Test
	public void directoryChooserOpensAtStoredOrRootPathAndReturnsFolder() throws Exception {
		// rootPath sets where the chooser opens when no default directory is stored; the title
		// shows that path.
		MainActivity.rootPath = storage.getAbsolutePath();
		file("in/deep/a.txt", 1);
		DirectoryChooserActivity activity = start(DirectoryChooserActivity.class);
		assertEquals(storage.getAbsolutePath(), activity.getTitle().toString());
		press(list(activity), 2);
		assertEquals(new File(storage, "in").getPath(), result(activity).getStringExtra("selected_directory"));

		// The stored default ends in doubled separators, yet the chooser opens at the "in" folder
		// and returns its plain path.
		new Settings(RuntimeEnvironment.getApplication()).putString("SETTINGS_DEFAULTDIRECTORY", storage + "/in//");
		activity = start(DirectoryChooserActivity.class);
		tap(list(activity), 1);
		assertEquals(new File(storage, "in").getPath(), result(activity).getStringExtra("selected_directory"));
	}

	@Test
	public void directoryChooserRefusesRootAndUnwritableFolders() {
		File gone = new File(storage, "gone");
		gone.mkdir();
		// A stored default of "/" opens the chooser at the root, where picking row 0 is refused.
		new Settings(RuntimeEnvironment.getApplication()).putString("SETTINGS_DEFAULTDIRECTORY", "/");
		DirectoryChooserActivity activity = start(DirectoryChooserActivity.class);
		tap(list(activity), 0);
		refused(activity, ROOT_MESSAGE);

		new Settings(RuntimeEnvironment.getApplication()).putString("SETTINGS_DEFAULTDIRECTORY", storage.getPath());
		activity = start(DirectoryChooserActivity.class);
		// The folder is deleted after the chooser has listed it, so pressing its row hits the
		// cannot-write refusal.
		gone.delete();
		press(list(activity), 2);
		refused(activity, R.string.settings_chooser_text_cannotselect_cannotwrite);
	}
}
