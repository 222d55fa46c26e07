/*
 * Robolectric tests of file.simply.com's MainActivity: its three tabs, selection, sending through
 * the IP dialog to a real loopback socket, receiving into external storage under "Elrivik/", the
 * menu, double back to leave, and Wi-Fi broadcasts. Before each test a Media provider is
 * registered to serve image and video rows from static file lists, and the connection is set to
 * connected Wi-Fi. Socket work runs on other threads, so await polls in real time and drains the
 * main looper between checks. launch sets the Wi-Fi address and grants storage before setup, and
 * tearDown destroys whichever controller is current.
 */
package file.simply.com;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.database.*;
import android.net.*;
import android.net.wifi.*;
import android.os.Environment;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.*;
import android.view.*;
import android.widget.*;

import com.elrivik.object.FileWithType;
import com.elrivik.socket.*;
import com.elrivik.socketinterface.OnClientSocketChanges;
import com.simply.file.R;

import file.simply.com.activity.MainActivity;
import file.simply.com.fragment.*;
import file.simply.com.object.*;
import file.simply.com.util.AndroidUtil;

import java.io.*;
import java.lang.reflect.Proxy;
import java.net.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.Callable;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The platform's media provider's stand-in: image or video rows */
    public static class Media extends ContentProvider {
        /**
         * Static because the provider instance is created by Robolectric; setUp fills both lists
         * before any screen queries them.
         */
        static List<File> images, videos;

        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "_data", "_display_name"});
            // A URI path containing "video" gets the video rows, and any other path gets the image
            // rows; _id counts from 1.
            for (File f : uri.getPath().contains("video") ? videos : images)
                c.addRow(new Object[]{c.getCount() + 1, f.getAbsolutePath(), f.getName()});
            return c;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private static final String IP = "192.168.1.23";
    private Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity a;

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(Media.class, "media");
        // images is a mutable list so that a test can replace an entry; the video list stays
        // fixed.
        Media.images = new ArrayList<>(Arrays.asList(file("a.jpg", "image a"), file("b.jpg", "image b")));
        Media.videos = Arrays.asList(file("c.mp4", "video c"));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi());
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    private static NetworkInfo wifi() {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
    }

    private File file(String name, String text) throws Exception {
        return Files.write(new File(app.getCacheDir(), name).toPath(), text.getBytes()).toFile();
    }

    /** Where the screen stores what it receives */
    private static File output(String path) {
        return new File(Environment.getExternalStorageDirectory(), "Elrivik/" + path);
    }

    private void setIp(String ip) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    private void launch(String ip) throws Exception {
        setIp(ip);
        // Granted before setup; with the permission refused, the screen closes.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        a = controller.get();
    }

    /** This device's address as AndroidUtil takes it: a "wl" interface's IPv4 first, else Wi-Fi's */
    private static String own(String wifiIp) throws Exception {
        // Reads the real network interfaces of the host running the tests, so the expected address
        // depends on that machine. The first IPv4 address of an interface whose name contains "wl"
        // (skipping loopback) wins over the given Wi-Fi address.
        for (NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces()))
            for (InetAddress i : Collections.list(n.getInetAddresses()))
                if (n.getName().contains("wl") && !i.isLoopbackAddress() && i.getAddress().length == 4)
                    return i.getHostAddress();
        return wifiIp;
    }

    private String ipText(String wifiIp) throws Exception {
        // An empty address means no network text: for example, own("") on a host with no "wl"
        // interface yields the prompt to connect.
        return own(wifiIp).isEmpty() ? "Please connect to a Wi-Fi network" : "Your IP: " + own(wifiIp);
    }

    private Fragment page(int tab) {
        // Fragments are listed in tab order: 0 images, 1 videos, 2 files.
        return a.getSupportFragmentManager().getFragments().get(tab);
    }

    private List<ImagesWithThumbnails> selected(int tab) {
        return ((ImageVideoGridFragment) page(tab)).getSelectedData();
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private static void click(View v) {
        v.performClick();
        idle();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Checks every 5 ms for up to 20 s of real time, draining the main looper each round so
        // callbacks posted from socket threads run.
        for (long end = System.currentTimeMillis() + 20000; !done.call(); Thread.sleep(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }

    private void selectAll(int tab) {
        ((TabLayout) a.findViewById(R.id.main_tabs)).getTabAt(tab).select();
        CheckBox all = a.findViewById(R.id.main_checkbox_selectall);
        // Unchecking first makes setChecked(true) an actual change, so the select-all listener
        // fires even if the box was already ticked.
        all.setChecked(false);
        all.setChecked(true);
    }

    private static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String title() {
        // "" when no alert is showing, so the conditions below can compare titles without null
        // checks.
        return alert() == null ? "" : shadowOf(alert()).getTitle().toString();
    }

    @Test
    public void startShowsTabsAndIpOrClosesWhenPermissionRefused() throws Exception {
        launch(IP);
        TabLayout tabs = a.findViewById(R.id.main_tabs);
        for (int i = 0; i < 3; i++) assertEquals(new String[]{"Images", "Videos", "Files"}[i], tabs.getTabAt(i).getText());
        TextView ip = a.findViewById(R.id.main_textview_yourip);
        assertEquals(ipText(IP), ip.getText().toString());
        setIp("0.0.0.0");
        controller.pause().resume();
        assertEquals(ipText(""), ip.getText().toString());
        controller.pause().stop().destroy();

        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        a = controller.get();
        // With the permission refused, the screen asks for it; answering that request with a
        // denial makes it finish.
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(a.isFinishing());
    }

    @Test
    public void imageAndVideoTabsShowMediaRowsAndMarkThem() throws Exception {
        launch(IP);
        GridView grid = page(0).getView().findViewById(R.id.frag_filegrid_gridview);
        // Two image rows and one video row, as served by Media.
        assertEquals(2, grid.getCount());
        assertEquals(1, ((GridView) page(1).getView().findViewById(R.id.frag_filegrid_gridview)).getCount());
        // The cell is built straight from the adapter; tapping it toggles both its mark and the
        // selection list.
        View cell = grid.getAdapter().getView(0, null, grid);
        View mark = cell.findViewById(R.id.grid_item_isselected);
        click(cell);
        assertEquals(View.VISIBLE, mark.getVisibility());
        assertEquals("a.jpg", selected(0).get(0).getName());
        click(cell);
        assertEquals(View.INVISIBLE, mark.getVisibility());
        assertEquals(0, selected(0).size());

        selectAll(0);
        assertEquals(2, selected(0).size());
        // Select-all acts only on the current tab.
        assertEquals(0, selected(1).size());
        selectAll(1);
        assertEquals(1, selected(1).size());

        // Recreated, the pages come back from the fragment manager
        controller.recreate();
        // recreate builds a new activity instance, so the field must be read again.
        a = controller.get();
        idle();
        selectAll(0);
        assertEquals(2, selected(0).size());
        click(a.findViewById(R.id.main_fab_send));
        // With files selected, the send button opens a dialog rather than the "select files"
        // toast.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are built again from the adapter on each call, so they reflect the folder shown
            // at that moment.
            View v = list.getAdapter().getView(i, null, list);
            if (((TextView) v.findViewById(R.id.listitem_filename)).getText().toString().equals(name)) return v;
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void filesTabBrowsesWithinStorageAndSelectsFolderContents() throws Exception {
        // Folders and files are made under the first storage before launch, so the first listing
        // includes them.
        String root = AndroidUtil.getAvailableStorages(app).get(0);
        assertTrue(new File(root, "dirA/sub").mkdirs() && new File(root, "empty").mkdir()
                && new File(root, "dirA/sub/x.txt").createNewFile() && new File(root, "b.txt").createNewFile());
        launch(IP);
        View view = page(2).getView();
        ListView list = view.findViewById(R.id.frag_file_list_listview);
        assertEquals("Internal storage", ((Spinner) view.findViewById(R.id.frag_file_spinner_selectstorage)).getSelectedItem());
        View back = view.findViewById(R.id.frag_file_btn_back);

        // Opening dirA and then sub shows x.txt; back returns to dirA, a second back returns to
        // the root, and a third back at the root stays there, since dirA is still listed.
        click(row(list, "dirA"));
        click(row(list, "sub"));
        row(list, "x.txt");
        click(back);
        row(list, "sub");
        click(back);
        click(back);
        row(list, "dirA");
        click(row(list, "empty"));
        // An empty folder shows the empty-folder text.
        assertEquals(View.VISIBLE, view.findViewById(R.id.frag_file_text_empty).getVisibility());
        click(back);

        // Ticking a folder's box selects the folder and everything under it (/dirA, /dirA/sub,
        // /dirA/sub/x.txt), and tapping the b.txt row adds /b.txt; paths are relative to the
        // storage root.
        click(row(list, "dirA").findViewById(R.id.listitem_checkbox));
        click(row(list, "b.txt"));
        assertEquals(new HashSet<>(Arrays.asList("/dirA", "/dirA/sub", "/dirA/sub/x.txt", "/b.txt")), selectedFiles());

        // Select-all keeps one entry per file, so one tap unticks b.txt
        selectAll(2);
        // After select-all, a single tap removes b.txt, and /empty is now part of the selection.
        click(row(list, "b.txt"));
        assertEquals(new HashSet<>(Arrays.asList("/dirA", "/dirA/sub", "/dirA/sub/x.txt", "/empty")), selectedFiles());
    }

    private Set<String> selectedFiles() {
        Set<String> paths = new HashSet<>();
        for (ExtendedFile f : ((FileFolderFragment) page(2)).getSelectedData()) paths.add(f.getPathWithoutBasePath());
        return paths;
    }

    private Dialog ipDialog() {
        click(a.findViewById(R.id.main_fab_send));
        return ShadowDialog.getLatestDialog();
    }

    private static EditText part(Dialog d, int i) {
        return d.findViewById(new int[]{R.id.dialog_enterip_edit_ip_1, R.id.dialog_enterip_edit_ip_2,
                R.id.dialog_enterip_edit_ip_3, R.id.dialog_enterip_edit_ip_4}[i]);
    }

    private static void enter(Dialog d, String ip) {
        // The -1 limit keeps trailing empty parts, so "1.2.3." still splits into four parts, the
        // last one empty.
        for (int i = 0; i < 4; i++) part(d, i).setText(ip.split("\\.", -1)[i]);
        click(d.findViewById(R.id.dialog_enterip_btn_ok));
    }

    @Test
    public void sendAsksIpThenSendsToReceiverAndEndsInSuccessDialog() throws Exception {
        launch("0.0.0.0");
        click(a.findViewById(R.id.main_fab_send));
        // When the host has no "wl" address, a send with no Wi-Fi address opens the Wi-Fi settings
        // for a result.
        if (own("").isEmpty())
            assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
        controller.pause().stop().destroy();
        launch(IP);
        click(a.findViewById(R.id.main_fab_send));
        assertEquals("Please select the files to send", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();

        String own = own(IP);
        selectAll(0);
        Dialog d = ipDialog();
        assertEquals(own.substring(0, own.lastIndexOf('.')), part(d, 0).getText() + "." + part(d, 1).getText() + "."
                + part(d, 2).getText());
        // OK with the last part empty shows the error toast; together with the 300 below, that
        // makes two toasts after the reset.
        click(d.findViewById(R.id.dialog_enterip_btn_ok));
        enter(d, "300.1.1.1");
        assertEquals("Please enter a correct IP address", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        enter(d, own);
        // Entering this device's own address is refused with an alert.
        assertEquals("This is your own IP", title());
        click(d.findViewById(R.id.dialog_enterip_btn_hint));
        assertEquals("Hint", title());
        Spanned hint = (Spanned) shadowOf(alert()).getMessage();
        // The hint message contains exactly one inline image.
        assertEquals(1, hint.getSpans(0, hint.length(), ImageSpan.class).length);

        ((CheckBox) d.findViewById(R.id.dialog_enterip_checkbox_remember)).setChecked(true);
        // The screen is sent its own files over loopback, so it also receives them into its output
        // folder, where b.jpg is then read.
        enter(d, "127.0.0.1");
        await(() -> title().equals("Sent"));
        assertEquals("image b", new String(Files.readAllBytes(output("b.jpg").toPath())));
        // The negative button of the "Sent" alert clears the selection; the positive one keeps it,
        // as the second round shows.
        click(alert().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(0, selected(0).size());
        ShadowAlertDialog.reset();

        selectAll(0);
        d = ipDialog();
        assertEquals("1", part(d, 3).getText().toString());
        ((CheckBox) d.findViewById(R.id.dialog_enterip_checkbox_remember)).setChecked(false);
        enter(d, "127.0.0.1");
        // Unticking remember clears the stored target address.
        assertEquals("", AndroidUtil.getString(a, MainActivity.PREF_LATEST_TARGET_IP));
        await(() -> title().equals("Sent"));
        click(alert().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(2, selected(0).size());
    }

    @Test
    public void sendEndsInFailDialogWhenReceiverDropsItAndCancelStopsIt() throws Exception {
        File big = new File(app.getCacheDir(), "big.bin");
        // 64 << 20 is 67,108,864 bytes; it replaces a.jpg so that a transfer runs long enough to
        // be dropped and cancelled.
        try (RandomAccessFile r = new RandomAccessFile(big, "rw")) { r.setLength(64 << 20); }
        Media.images.set(0, big);
        // The test holds the port itself, so it decides what happens to each incoming connection.
        try (ServerSocket receiver = new ServerSocket(SocketCore.PORT)) {
            launch(IP);
            selectAll(0);
            enter(ipDialog(), "127.0.0.1");
            // The connection is accepted and closed at once, so the send fails.
            receiver.accept().close();
            await(() -> title().equals("Sending failed"));
            ShadowAlertDialog.reset();

            enter(ipDialog(), "127.0.0.1");
            Dialog sending = ShadowDialog.getLatestDialog();
            Socket held = receiver.accept();
            // Cancel is pressed only once progress shows that some bytes have gone out.
            await(() -> ((ProgressBar) sending.findViewById(R.id.dialog_sendfile_progress_current)).getProgress() > 0);
            click(sending.findViewById(R.id.dialog_sendfile_btn_cancel));
            long got = 0;
            InputStream in = held.getInputStream();
            // Reads until the sender closes; getting less than the full 64 MiB shows the cancel
            // stopped the transfer partway through.
            for (int n; (n = in.read(new byte[65536])) > 0; ) got += n;
            assertTrue(got < 64 << 20);
            // The real-time pause lets the sending thread finish before the looper is drained.
            Thread.sleep(300);
            idle();
            assertFalse(sending.isShowing());
            // A cancel closes the progress dialog without showing a result alert.
            assertEquals("", title());
        }
    }

    /** Sends one file to this device's screen, as another device's ClientThread does */
    private static void send(File source, String target) throws Exception {
        // The proxy answers every listener call with null, so the sender's own events are ignored.
        Object ignore = Proxy.newProxyInstance(MainActivityTest.class.getClassLoader(),
                new Class[]{OnClientSocketChanges.class}, (p, m, args) -> null);
        Thread t = new Thread(new ClientThread((OnClientSocketChanges) ignore, "127.0.0.1",
                new FileWithType(source.getPath(), target, FileWithType.FILE_TYPE.FILE, 0, 1)));
        // Joined, so the whole file has been sent before the test looks at the screen.
        t.start();
        t.join();
    }

    @Test
    public void receiveStoresFileShowsProgressScansItAndToastsFailure() throws Exception {
        launch(IP);
        File out = output("inbox/r.txt");
        send(file("r.txt", "received"), "/inbox/r.txt");
        TextView progress = a.findViewById(R.id.main_text_receivingfile);
        boolean shown = false;
        // The looper is stepped one task at a time, because the "100%" text is shown only briefly
        // before the view is hidden.
        for (ShadowLooper looper = shadowOf(getMainLooper()); !looper.isIdle(); ) {
            looper.runOneTask();
            shown |= progress.getVisibility() == View.VISIBLE && progress.getText().toString().equals("100%");
        }
        assertTrue(shown);
        await(() -> progress.getVisibility() == View.GONE);
        assertEquals("received", new String(Files.readAllBytes(out.toPath())));
        // The screen must ask the media scanner to scan the received file's URI.
        await(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> Uri.fromFile(out).equals(i.getData())
                && Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())));

        // A folder already sits at the target path, so receiving a file there fails and shows a
        // toast naming the target.
        assertTrue(new File(out.getParentFile(), "taken").mkdir());
        send(file("t.txt", "t"), "/inbox/taken");
        await(() -> "Could not receive /inbox/taken".equals(ShadowToast.getTextOfLatestToast()));
    }

    private void menu(int id) {
        click(a.findViewById(R.id.main_image_menu));
        // The menu is a popup whose content is a ListView of menu items; the item with the given
        // id is clicked.
        ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getCount(); i++)
            if (((MenuItem) list.getItemAtPosition(i)).getItemId() == id) list.performItemClick(null, i, i);
        idle();
    }

    @Test
    public void menuDownloadClearAboutAndOpenOutput() throws Exception {
        launch(IP);
        menu(R.id.menu_download);
        TextView links = (TextView) shadowOf(alert()).getView();
        // The download dialog's text holds two links.
        assertEquals(2, ((Spanned) links.getText()).getSpans(0, links.length(), URLSpan.class).length);

        selectAll(0);
        selectAll(1);
        menu(R.id.menu_clear);
        assertEquals(0, selected(0).size());
        assertEquals(0, selected(1).size());

        menu(R.id.menu_about);
        assertEquals("Version 1.0", shadowOf(alert()).getMessage().toString());

        menu(R.id.menu_openoutput);
        // With no app able to open a folder, the screen shows a toast instead of starting
        // anything.
        assertEquals("No file manager is installed", ShadowToast.getTextOfLatestToast());
        // A fake file manager is registered for VIEW on "resource/folder" with the default
        // category, so the next attempt can resolve.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType("resource/folder");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName browser = new ComponentName("files.example", "files.example.Browse");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
        menu(R.id.menu_openoutput);
        Intent open = shadowOf(a).getNextStartedActivity();
        // The started intent carries the output folder path and the folder MIME type.
        assertEquals(output("").getPath() + " resource/folder", open.getData() + " " + open.getType());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        launch(IP);
        a.onBackPressed();
        assertEquals("Press Back again to exit", ShadowToast.getTextOfLatestToast());
        // Three seconds is past the two-second window, so the next back press only shows the toast
        // again.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        a.onBackPressed();
        assertFalse(a.isFinishing());
        // A second press within the window finishes the screen, after two toasts in total.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void wifiBroadcastRefreshesIpText() throws Exception {
        launch(IP);
        TextView ip = a.findViewById(R.id.main_textview_yourip);
        // Cleared, so any text that appears later must come from the broadcast.
        ip.setText("");
        setIp("10.1.2.3");
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi()));
        idle();
        assertEquals(ipText("10.1.2.3"), ip.getText().toString());
        setIp("0.0.0.0");
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        idle();
        assertEquals(ipText(""), ip.getText().toString());
    }
}
