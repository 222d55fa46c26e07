/*
 * Robolectric tests of MainActivity that drive its buttons, dialogs, options menu and activity
 * results. Meanwhile the activity's real server thread listens on SocketCore.PORT, and transfers
 * travel through real sockets to 127.0.0.1. They are checked by reading the files written under
 * MainActivity.saveDirectory. Most helpers idle the main looper after acting, because dialogs and
 * screen updates are posted there. stopServer runs after every test: it waits for any transfer,
 * stops serverWorker and joins ioThread, so the next test can bind the port again.
 */
package com.elrivik.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elrivik.object.FileWithType;
import com.elrivik.socket.ClientThread;
import com.elrivik.socket.SocketCore;
import com.elrivik.socketinterface.OnClientSocketChanges;
import com.simply.file.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	ActivityController<MainActivity> controller;
	MainActivity activity;

	@After
	public void stopServer() throws Exception {
		// This waits up to 10 s for a running transfer, so its sockets are closed before the
		// server stops.
		if (activity.transferThread != null)
			activity.transferThread.join(10000);
		activity.serverWorker.stop();
		// The next test's server can only bind the port once this thread has ended.
		activity.ioThread.join(5000);
	}

	private void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Idling runs tasks posted during startup, such as the dialogs shown on first run.
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void wifi(boolean on, String address) throws Exception {
		WifiManager manager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		manager.setWifiEnabled(on);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName(address));
		shadowOf(manager).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = address.equals("0.0.0.0") ? 0 : 0x0100007F; // 127.0.0.1: a client sends here
		shadowOf(manager).setDhcpInfo(dhcp);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(int which) {
		dialog().getButton(which).performClick();
		idle();
	}

	private static void item(int index) {
		shadowOf(dialog()).clickOnItem(index);
		idle();
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** The screen's class name (without package) or else the action */
	private static String name(Intent intent) {
		// For example, "com.elrivik.main.FileChooserActivity" gives "FileChooserActivity". Intents
		// without a component, such as the Wi-Fi settings action, give their action string.
		return intent.getComponent() != null ? intent.getComponent().getClassName().replace("com.elrivik.main.", "")
				: intent.getAction();
	}

	private IntentForResult started(String expected, int requestCode) {
		// Each call takes the next launch-for-result from the shadow's queue, so launches are
		// checked in the order they happened.
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(expected, name(started.intent));
		assertEquals(requestCode, started.requestCode);
		return started;
	}

	private void returnFrom(IntentForResult started, Intent data) {
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
		idle();
	}

	/**
	 * Turns Wi-Fi on, taps Connect, accepts the connection hint, picks Local mode (item 0) and
	 * accepts the local hint.
	 */
	private void connectLocal() throws Exception {
		wifi(true, "192.168.1.5");
		click(R.id.send_file);
		press(DialogInterface.BUTTON_POSITIVE); // connection hint
		item(0);
		press(DialogInterface.BUTTON_POSITIVE); // local hint
	}

	/**
	 * Probes by connecting and closing at once. A failed try sleeps 100 ms, so 50 tries wait about
	 * 5 s.
	 */
	private static boolean listening(int tries) {
		for (int i = 0; i < tries; i++) {
			try {
				new Socket("127.0.0.1", SocketCore.PORT).close();
				return true;
			} catch (Exception e) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException ignored) {
				}
			}
		}
		return false;
	}

	private static File file(String path, String content) throws Exception {
		// Each file gets its own temporary folder, so equal names across calls never collide and
		// the relative path stays intact.
		File file = new File(Files.createTempDirectory("elrivik").toFile(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes("UTF-8"));
		return file;
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	private void choose(int type, String chooser, int requestCode, Intent data) {
		click(R.id.select_file);
		item(type);
		returnFrom(started(chooser, requestCode), data);
	}

	private void chooseFiles(File... files) {
		ArrayList<CharSequence> paths = new ArrayList<CharSequence>();
		for (File file : files)
			paths.add(file.getPath());
		// Item 4 of the select dialog is the file chooser, launched with request code 1.
		choose(4, "FileChooserActivity", 1, new Intent().putCharSequenceArrayListExtra("selected_files", paths));
	}

	private void menu(int id) {
		// A RoboMenu is filled by the activity's own onCreateOptionsMenu, so the item ids are
		// real.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(id));
		idle();
	}

	private static void sendToSelf(File source, String target) {
		ClientThread client = new ClientThread(new OnClientSocketChanges() {
			public void onSendingFilePercentChange(FileWithType s, float percent) {
			}

			public void onSendingFileSuccess(FileWithType s) {
			}

			public void onSendingFileFail(FileWithType s, SocketCore.ERROR_CODE error) {
			}
		}, "127.0.0.1", new FileWithType(source.getPath(), target, FileWithType.FILE_TYPE.FILE, 0, 1));
		// run() is called on the test thread, so the send has finished before its result is
		// checked.
		client.run();
		assertTrue(client.isSendSuccess());
	}

	private void awaitTransfer() throws Exception {
		activity.transferThread.join(10000);
		idle();
	}

	@Test
	public void startShowsNotConnectedListensAndWelcomesOnlyOnTheFirstRun() throws Exception {
		start();
		assertEquals("Not connected", text(activity.findViewById(R.id.txt_connection_value)));
		assertEquals("undefined", text(activity.findViewById(R.id.txt_device_id_value)));
		assertEquals("Connect", text(activity.findViewById(R.id.send_file)));
		assertFalse(activity.findViewById(R.id.select_file).isEnabled());
		assertFalse(activity.findViewById(R.id.clear_file).isEnabled());
		// The server must accept within about 5 s of startup.
		assertTrue(listening(50));
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());

		// The first run shows two dialogs. The latest asks for an update, and the earlier
		// welcome's positive button opens the help screen.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		assertEquals(activity.getString(R.string.main_dialog_welcome_pleaseupdate), shadowOf(dialog()).getMessage());
		AlertDialog welcome = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		welcome.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("HelpViewActivity", name(shadowOf(activity).getNextStartedActivity()));

		// The shown-dialog list is not reset between starts, so staying at 2 proves the second run
		// showed no new dialog.
		stopServer();
		start();
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void connectShowsTheHintOnceThenEachModeGoesItsWay() throws Exception {
		start();
		wifi(false, "0.0.0.0");
		click(R.id.send_file);
		// The first Connect shows the hint, which is cancelled. The second goes straight to the
		// list of modes, so the hint appears once.
		dialog().cancel();
		click(R.id.send_file);
		assertArrayEquals(new String[] {"Local mode", "Hotspot mode", "Client mode"}, shadowOf(dialog()).getItems());

		// Local with Wi-Fi off: Wi-Fi settings, then connected on return
		item(0);
		press(DialogInterface.BUTTON_POSITIVE);
		// Local mode with Wi-Fi off opens Wi-Fi settings with request code 7.
		IntentForResult settings = started(Settings.ACTION_WIFI_SETTINGS, 7);
		wifi(true, "192.168.1.5");
		returnFrom(settings, null);
		assertEquals("Local mode", text(activity.findViewById(R.id.txt_connection_value)));
		assertEquals("192.168.1.5", text(activity.findViewById(R.id.txt_device_id_value)));
		assertEquals("Send", text(activity.findViewById(R.id.send_file)));
		assertTrue(activity.findViewById(R.id.select_file).isEnabled());
		assertTrue(activity.findViewById(R.id.clear_file).isEnabled());
		assertEquals("Connected", ShadowToast.getTextOfLatestToast());

		// Client: Wi-Fi settings; no address gives the retry dialog, which goes there again; then
		// connected, and a send goes to the gateway
		menu(R.id.menu_help);
		item(0);
		item(2);
		press(DialogInterface.BUTTON_POSITIVE);
		settings = started(Settings.ACTION_WIFI_SETTINGS, 3);
		wifi(true, "0.0.0.0");
		returnFrom(settings, null);
		assertEquals("Wi-Fi is not connected", shadowOf(dialog()).getMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		settings = started(Settings.ACTION_WIFI_SETTINGS, 3);
		wifi(true, "192.168.1.5");
		// The result is delivered without idling, so the Syncing dialog can be seen before its
		// posted work runs.
		shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
		assertEquals("Syncing", shadowOf(dialog()).getTitle());
		idle();
		assertEquals("Client mode", text(activity.findViewById(R.id.txt_connection_value)));
		chooseFiles(file("c.txt", "client"));
		click(R.id.send_file);
		awaitTransfer();
		assertEquals("client", read(new File(MainActivity.saveDirectory, "c.txt")));

		// Hotspot off: hotspot settings; on return the retry dialog, which opens them again
		menu(R.id.menu_help);
		item(0);
		item(1);
		press(DialogInterface.BUTTON_POSITIVE);
		// Hotspot mode opens wireless settings with request code 2.
		returnFrom(started(Settings.ACTION_WIRELESS_SETTINGS, 2), null);
		assertEquals("The hotspot is off", shadowOf(dialog()).getMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		started(Settings.ACTION_WIRELESS_SETTINGS, 2);
	}

	@Test
	public void selectOpensEachChooserAndListsEachPathOnce() throws Exception {
		start();
		connectLocal();
		String[] choosers = {"FileFolderChooserActivity", "ImageChooserActivity", "VideoChooserActivity",
				"MusicChooserActivity", "FileChooserActivity"};
		// The request code of each chooser, in dialog order.
		int[] codes = {11, 6, 9, 10, 1};
		for (int i = 0; i < 5; i++) {
			click(R.id.select_file);
			item(i);
			started(choosers[i], codes[i]);
		}

		File a = file("a.txt", "a"), b = file("b.txt", "b");
		chooseFiles(a, b);
		// Choosing a again adds no second entry.
		chooseFiles(a);
		assertEquals(Arrays.asList(a.getPath(), b.getPath()), activity.selectedItems);

		File c = file("Pics/sub/c.txt", "c");
		// pics is two levels above c.txt. Picking the folder adds the files inside it, and picking
		// it twice still adds c.txt only once.
		File pics = c.getParentFile().getParentFile();
		Intent folder = new Intent().putExtra("selected_files", pics.getPath());
		choose(0, "FileFolderChooserActivity", 11, folder);
		choose(0, "FileFolderChooserActivity", 11, folder);
		assertEquals(Arrays.asList(a.getPath(), b.getPath(), c.getPath()), activity.selectedItems);
		assertEquals(3, activity.fileListView.getAdapter().getCount());
		// The child count shows that rows are actually laid out, not only held by the adapter.
		assertEquals(3, activity.fileListView.getChildCount()); // a row on screen for each

		click(R.id.clear_file);
		assertEquals(0, activity.fileListView.getAdapter().getCount());
	}

	@Test
	public void sendGoesToTheTypedAddressWithProgressAndAResultPerFile() throws Exception {
		start();
		connectLocal();
		click(R.id.send_file);
		assertEquals("Please select files first", ShadowToast.getTextOfLatestToast());

		File a = file("a.txt", "hello"), b = file("b.txt", "world");
		chooseFiles(a);
		choose(0, "FileFolderChooserActivity", 11, new Intent().putExtra("selected_files", b.getPath()));
		String[] address = {"127", "0", "0", "1"};
		String[] parts = {"first", "second", "third", "fourth"};
		int[] ids = {R.id.dialog_entername_ip1, R.id.dialog_entername_ip2, R.id.dialog_entername_ip3,
				R.id.dialog_entername_ip4};
		// Passes 0 to 3 each blank one part, and the dialog names the missing part. Pass 4 fills
		// all four parts, so the send starts.
		for (int empty = 0; empty <= 4; empty++) {
			click(R.id.send_file);
			AlertDialog dialog = dialog();
			if (empty == 0)
				assertEquals("192.168.1.", text(dialog.findViewById(ids[0])) + "." + text(dialog.findViewById(ids[1]))
						+ "." + text(dialog.findViewById(ids[2])) + "." + text(dialog.findViewById(ids[3])));
			for (int i = 0; i < 4; i++)
				((EditText) dialog.findViewById(ids[i])).setText(i == empty ? "" : address[i]);
			press(DialogInterface.BUTTON_POSITIVE);
			if (empty < 4) {
				assertEquals("Please enter the " + parts[empty] + " part of the address", shadowOf(dialog()).getMessage());
				// No transfer thread exists while any part of the address is missing.
				assertEquals(null, activity.transferThread);
			}
		}
		assertTrue(shadowOf(dialog()).getTitle().toString().startsWith("Sending"));
		awaitTransfer();
		assertFalse(dialog().isShowing());
		assertTrue(ShadowToast.showedToast("Sent: " + a.getPath()));
		assertTrue(ShadowToast.showedToast("Sent: " + b.getPath()));
		// b was picked through the folder chooser, yet it is sent as a file and stored under its
		// name.
		assertEquals("world", read(new File(MainActivity.saveDirectory, "b.txt")));

		// Nobody listening: each file is reported failed
		activity.serverWorker.stop();
		activity.ioThread.join(5000);
		click(R.id.send_file);
		press(DialogInterface.BUTTON_POSITIVE);
		awaitTransfer();
		assertTrue(ShadowToast.showedToast("Failed to send: " + a.getPath()));
		assertTrue(ShadowToast.showedToast("Failed to send: " + b.getPath()));
	}

	@Test
	public void chooseClientOffersTheOtherDevicesOrGoesStraightToTheOnlyOne() throws Exception {
		start();
		connectLocal();
		File a = file("a.txt", "hotspot");
		chooseFiles(a);
		// With no clients added, the hotspot path only shows a message.
		activity.chooseClient();
		idle();
		assertEquals("No other device is connected", shadowOf(dialog()).getMessage());

		// With exactly one client, the send goes straight to it without a list.
		activity.addClient("127.0.0.1");
		activity.chooseClient();
		awaitTransfer();
		assertEquals("hotspot", read(new File(MainActivity.saveDirectory, "a.txt")));

		// No file selected, so "All" contacts nobody: only the choice is checked
		click(R.id.clear_file);
		activity.addClient("127.0.0.2");
		activity.chooseClient();
		idle();
		// With two clients, the list starts with "All", and picking it selects every address.
		assertArrayEquals(new String[] {"All", "127.0.0.1", "127.0.0.2"}, shadowOf(dialog()).getItems());
		item(0);
		assertEquals(Arrays.asList("127.0.0.1", "127.0.0.2"), activity.selectedClients);
		// The transfer thread started by "All" is waited for, even though it has no file to send.
		awaitTransfer();
	}

	@Test
	public void receiveStoresTheFileWithSpinnerPercentAndReceivedList() throws Exception {
		start();
		assertTrue(listening(50));
		idle();
		// The target is a relative name, so the file is stored at saveDirectory/in/r.bin.
		sendToSelf(file("r.bin", "received bytes"), "in/r.bin");
		Button received = (Button) activity.findViewById(R.id.show_receivedfile);
		assertEquals(View.GONE, received.getVisibility());

		// One task at a time: the spinner shows while the first percent does
		for (int i = 0; i < 20 && text(activity.findViewById(R.id.main_showpercent)).isEmpty(); i++)
			shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals("0%", text(activity.findViewById(R.id.main_showpercent)));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.spinner1).getVisibility());
		// Polls for up to about 5 s until the received-files button appears.
		for (int i = 0; i < 50 && received.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(100);
			idle();
		}
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.spinner1).getVisibility());
		assertEquals("", text(activity.findViewById(R.id.main_showpercent)));
		assertEquals("received bytes", read(new File(MainActivity.saveDirectory, "in/r.bin")));
		// The sender's address is recorded among the clients.
		assertTrue(activity.getClients().contains("127.0.0.1"));

		assertEquals("Received files (1)", received.getText().toString());
		received.performClick();
		assertEquals("Saved in: " + MainActivity.saveDirectory + "\n\n1. in/r.bin\n", shadowOf(dialog()).getMessage());
	}

	@Test
	public void menuOpensEachScreenAndSettingsMoveTheServer() throws Exception {
		start();
		menu(R.id.menu_settings);
		IntentForResult settings = started("SettingsActivity", 8);
		// Pausing and stopping the activity stops its server. Joining ioThread makes sure the old
		// port is free.
		controller.pause().stop();
		activity.ioThread.join(5000);
		File moved = Files.createTempDirectory("moved").toFile();
		// The directory is changed while the activity is stopped. On its return the server writes
		// into the new folder.
		new com.elrivik.settings.Settings(activity).setDirectory(moved.getPath());
		shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
		controller.restart().resume();
		assertEquals(moved.getPath(), MainActivity.saveDirectory);
		assertTrue(listening(50));
		sendToSelf(file("m.txt", "moved"), "m.txt");
		assertEquals("moved", read(new File(moved, "m.txt")));

		menu(R.id.menu_help);
		item(1);
		assertEquals("HelpViewActivity", name(shadowOf(activity).getNextStartedActivity()));
		menu(R.id.menu_help);
		item(0);
		assertEquals("Choose a connection", shadowOf(dialog()).getTitle());

		menu(R.id.menu_download);
		assertEquals("http://apppage.example/p/desktop-version.html", shadowOf(activity).getNextStartedActivity().getDataString());
		menu(R.id.menu_donate);
		assertEquals("http://apppage.example/p/donate.html", shadowOf(activity).getNextStartedActivity().getDataString());
		menu(R.id.menu_about);
		// The about screen is launched with request code 5.
		started("AboutActivity", 5);
	}

	@Test
	public void leavingAsksTwiceAndStopStopsTheServerUnlessAnOwnScreenIsInFront() throws Exception {
		start();
		activity.onBackPressed();
		assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
		// Waiting 2100 ms lets the first back press lapse, so the next press again only shows a
		// toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		// A reported running transfer turns the next back press into a wait warning instead of
		// exiting.
		activity.onTransferStart("r.bin", "r.bin", "127.0.0.1");
		activity.onBackPressed();
		assertEquals("A transfer is running: please wait, or press back again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onTransferDone("r.bin", "r.bin");

		controller.pause().stop();
		activity.ioThread.join(5000); // a closed ServerSocket may still take a connection until its accept returns
		// One probe is enough here, because the server must already be down.
		assertFalse(listening(1));
		controller.restart().resume();
		assertTrue(listening(50));

		connectLocal();
		click(R.id.select_file);
		item(4);
		IntentForResult chooser = started("FileChooserActivity", 1);
		// While the app's own chooser is in front, stopping the activity keeps the server
		// listening.
		controller.pause().stop();
		assertTrue(listening(50));
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
		controller.restart().resume();
		assertTrue(listening(50));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		// A second press soon after the first finishes the activity and kills the process.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
