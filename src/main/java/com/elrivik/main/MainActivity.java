/*
 * Main screen of a peer-to-peer file sender. The user picks files, connects in local, hotspot or
 * client mode, and sends the selection to one or more peer addresses, while a server worker on a
 * background thread receives incoming files. To connect, the user presses send while not
 * connected, gets a hint or the mode choice, and a start method opens system settings with a
 * request code; onActivityResult then calls the matching connect method, which fills ipAddress and
 * hostAddress through prepareAddress and marks the mode as connected. The picked files live in
 * three index-aligned lists, and their type "1" entries are mirrored into the list the adapter
 * shows. To send, recipients are put into selectedClients and startTransfer launches a
 * SendFileThread; transfer and server callbacks arrive off the UI thread and post their UI changes
 * with runOnUiThread. onStop stops the server worker and onResume restarts it, except while a
 * transfer runs or when the app returns from an activity it launched itself.
 */
package com.elrivik.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.elrivik.callback.ClientCallback;
import com.elrivik.callback.TransferCallback;
import com.elrivik.settings.Settings;
import com.elrivik.server.ServerWorker;
import com.elrivik.util.FileEntry;
import com.elrivik.util.FileUtils;
import file.simply.com.util.AndroidUtil;
import com.simply.file.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Listens to its own four buttons and implements both callback interfaces, so transfer and server
 * code can report progress and can read or change the shared connectedClients list.
 */
public class MainActivity extends Activity implements View.OnClickListener,
		TransferCallback, ClientCallback {

	// **************************************************************************************************************************************
	// DECLARE ALL THINGS
	// **************************************************************************************************************************************
	public static boolean debugMode = false;
	/**
	 * Set by loadDirectory and refreshDirectory, passed to serverWorker as its target directory,
	 * and shown at the top of the received-files dialog.
	 */
	public static String saveDirectory = "";
	/**
	 * Absolute path of external storage, computed once when the class is loaded.
	 */
	public static String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * Runs on ioThread; onStop calls stop on it and onResume calls reset before running it on a
	 * new thread.
	 */
	ServerWorker serverWorker;
	/**
	 * A single Settings object serves as the preference store, toast and dialog helper, logger,
	 * and source of Wi-Fi and hotspot state and addresses.
	 */
	Settings connectionManager;
	Context context;
	MainActivity activity;
	ProgressDialog progressDialog;
	Button sendButton, selectButton, clearButton, showReceivedButton;
	TextView connectionText, deviceIdText, percentText;
	ListView fileListView;
	ProgressBar spinnerView;
	/**
	 * Bound to selectedItems, so every change to that list must be followed by
	 * notifyDataSetChanged for the screen to match.
	 */
	public FileListAdapter fileAdapter;
	/**
	 * Holds the paths of entries typed "1" only; refreshSelectedList rebuilds it from the parallel
	 * file lists.
	 */
	public ArrayList selectedItems;
	View dialogView;
	/**
	 * Becomes true only at the end of onCreate; until then onResume and onStop do nothing.
	 */
	private boolean initialized = false;

	// Tags
	private final String serverTag = "SERVER";
	private final String clientTag = "CLIENT";

	// Network related
	String ipAddress = "", hostAddress = "";
	/**
	 * Passed to getAppDirectory to derive the default save directory the first time the app runs.
	 */
	private String appName = "ElriVik";

	/**
	 * Thread running serverWorker; a new thread is created on each successful resume.
	 */
	public Thread ioThread = null;
	/**
	 * Holds the most recent SendFileThread started by startTransfer.
	 */
	public Thread transferThread = null;

	// Clients related
	ArrayList clientChoices = new ArrayList();
	/**
	 * Peer addresses known to be connected. setConnected adds this device's own address once, and
	 * addClient appends addresses reported through ClientCallback. chooseClient only offers a
	 * choice when the list has more than one entry.
	 */
	public ArrayList connectedClients = new ArrayList();
	/**
	 * Recipients of the next transfer, filled right before startTransfer is called.
	 */
	ArrayList selectedClients = new ArrayList();

	// Status and future-state related
	public boolean enabled = true, cancelled = false;
	/**
	 * True from startTransfer until the sending progress dialog is dismissed; while set, onStop
	 * keeps the server running and the exit toast asks the user to wait.
	 */
	boolean busy = false;
	/**
	 * True between onTransferStart and onTransferDone or onTransferCancelled, with the same effect
	 * on stop, resume and exit as busy.
	 */
	private boolean receiving = false;

	// Selected files related
	ArrayList filePaths = new ArrayList();
	/**
	 * filePaths, fileTypes and fileNames are parallel lists: index i in each describes the same
	 * entry. A type is "0" for a directory and "1" for a file, so the lists must be appended and
	 * cleared together.
	 */
	ArrayList fileTypes = new ArrayList();
	ArrayList fileNames = new ArrayList();
	/**
	 * Names of completed incoming files, in arrival order; their count is shown on the
	 * received-files button.
	 */
	private ArrayList receivedFiles = new ArrayList();

	// Future-state related
	boolean replacePending = false;
	/**
	 * Set before opening a chooser, a settings screen or a mode hint, so the onStop and onResume
	 * that follow skip stopping and restarting the server; onActivityResult and onResume clear it.
	 */
	private boolean fromOtherActivity = false;
	/**
	 * Set only when onStop actually stopped the server; onResume restarts the worker only while
	 * this is set.
	 */
	private boolean resumePending = false;
	/**
	 * reportSendResult shows a status message only while this is zero or negative.
	 */
	int pendingCount = 0;

	// Constants
	private final int hotspotCode = 2,
			wifiCode = 1;

	/**
	 * Works together with connected: ensureConnected checks the mode stored here against the
	 * current radio state.
	 */
	private ConnectionState connectionState = ConnectionState.NOT_CONNETED;
	boolean connected = false;

	/**
	 * The order matters: the index picked in showConnectionChoice goes straight to showHint, where
	 * 0 is local, 1 is hotspot and 2 is client mode.
	 */
	private final int[] modeLabelIds = {
			R.string.main_text_localmode,
			R.string.main_text_hotspotmode,
			R.string.main_text_clientmode
			};
	/**
	 * Each key is a one-time flag: the matching dialog or hint is shown while the stored boolean
	 * is false, and the flag is set to true as it is shown.
	 */
	private final String firstRunKey = "FIRST_TIME_RUN";
	private final String firstUpdateWarnKey = "FIRST_TIME_UPDATE_WARN";
	private final String apSetKey = "IS_AP_SET";
	private final String hintLocalKey = "IS_HINT_LOCAL";
	private final String hintApKey = "IS_HINT_AP";
	private final String hintWifiKey = "IS_HINT_WIFI";
	private final String hintConnectionKey = "IS_HINT_CONNECTION";

	/**
	 * Last address built in the local-mode dialog, used to prefill all four fields the next time.
	 */
	String hostAddressText = "";
	int pendingSelection = 0;

	/**
	 * showStatus skips a toast whose text equals this last shown message.
	 */
	String lastMessage = "";
	/**
	 * Set by the first back press and cleared by a delayed task 2000 ms later; a second press
	 * inside that window exits.
	 */
	boolean exitPending = false;

	// **************************************************************************************************************************************
	// FRONTEND FUNCTION
	// **************************************************************************************************************************************

	final void showEnterIpDialog() {
		// The dialog collects an IPv4 address as four separate text fields. OK builds hostAddress
		// from them and starts a transfer to that single address.
		selectedClients.clear();
		dialogView = LayoutInflater.from(context).inflate(
				R.layout.dialog_entername, null);
		final TextView txtInput1 = (TextView) dialogView
				.findViewById(R.id.dialog_entername_ip1);
		final TextView txtInput2 = (TextView) dialogView
				.findViewById(R.id.dialog_entername_ip2);
		final TextView txtInput3 = (TextView) dialogView
				.findViewById(R.id.dialog_entername_ip3);

		final TextView txtInput4 = (TextView) dialogView
				.findViewById(R.id.dialog_entername_ip4);

		// Prefill with the last entered address, or with this device's
		// network prefix and an empty last part
		String[] addressParts;
		if (hostAddressText.equals("")) {
			addressParts = ipAddress.split("\\.");
			addressParts[3] = "";
		} else {
			// hostAddressText is always built with four parts, so indexes 0 to 3 exist here.
			addressParts = hostAddressText.split("\\.");
		}

		txtInput1.setText(addressParts[0]);
		txtInput2.setText(addressParts[1]);
		txtInput3.setText(addressParts[2]);
		txtInput4.setText(addressParts[3]);
		// Focus goes to the last field, which is the one left blank when prefilling from this
		// device's address.
		txtInput4.requestFocus();
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
		dlgAlert.setView(dialogView);
		dlgAlert.setTitle(getString(R.string.main_dialog_entername));

		dlgAlert.setPositiveButton(getString(R.string.global_text_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						String first = txtInput1.getText().toString();
						String second = txtInput2.getText().toString();
						String third = txtInput3.getText().toString();
						String fourth = txtInput4.getText().toString();

						// Fields are checked in order and only for being empty; the first empty
						// one shows its own error alert and nothing is sent.
						if (first.equals("")) {
							connectionManager.showAlert(
									getString(R.string.main_dialog_error),
									getString(R.string.main_dialog_error_validateip1));
						} else if (second.equals("")) {
							connectionManager.showAlert(
									getString(R.string.main_dialog_error),
									getString(R.string.main_dialog_error_validateip2));
						} else if (third.equals("")) {
							connectionManager.showAlert(
									getString(R.string.main_dialog_error),
									getString(R.string.main_dialog_error_validateip3));
						} else if (fourth.equals("")) {
							connectionManager.showAlert(
									getString(R.string.main_dialog_error),
									getString(R.string.main_dialog_error_validateip4));
						} else {
							clientChoices.clear();
							clientChoices.add(txtInput1.getText().toString());
							clientChoices.add(txtInput2.getText().toString());
							clientChoices.add(txtInput3.getText().toString());
							clientChoices.add(txtInput4.getText().toString());
							hostAddress = clientChoices.get(0) + "."
									+ clientChoices.get(1) + "."
									+ clientChoices.get(2) + "."
									+ clientChoices.get(3);
							hostAddressText = hostAddress;
							selectedClients.clear();
							selectedClients.add(hostAddress);

							// ensureConnected may switch the app to the not-connected state and
							// show a failure toast; in that case no progress dialog is shown and
							// nothing is sent.
							if (connected && ensureConnected()) {
								showProgress(
										getString(R.string.main_dialog_sending),
										getString(R.string.main_dialog_pleasewait),
										true, progressDismissListener());
								startTransfer();
							}
						}
					}
				});

		dlgAlert.setNegativeButton(getString(R.string.global_text_cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		dlgAlert.show();
	}

	private void showWelcomeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(getString(R.string.main_dialog_welcome));
		builder.setMessage(getString(R.string.main_dialog_welcome_hint));
		builder.setPositiveButton(getString(R.string.global_text_ok),
				new DialogInterface.OnClickListener() {
					// OK opens the help screen; cancel just closes the dialog.
					public void onClick(DialogInterface dialog, int id) {
						Intent myIntent = new Intent(MainActivity.this,
								HelpViewActivity.class);
						MainActivity.this.startActivity(myIntent);
					}
				});
		builder.setNegativeButton(getString(R.string.global_text_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(getString(R.string.main_dialog_welcome));
		// Informational only; OK closes the dialog without other action.
		builder.setMessage(getString(R.string.main_dialog_welcome_pleaseupdate));
		builder.setPositiveButton(getString(R.string.global_text_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void showReceivedFilesDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(getString(R.string.main_dialog_receivedfiletitle));
		// Builds the message from the save directory followed by one numbered line per received
		// name, counting from 1. For two files "a" and "b" the list reads "1. a" then "2. b".
		String message = getString(R.string.main_dialog_receivedfiledir)
				+ saveDirectory + "\n\n";
		// With no received files, a fallback line follows the directory instead of the list.
		if (receivedFiles.size() == 0)
			message += getString(R.string.main_dialog_noreceivedfile);

		for (int i = 0; i < receivedFiles.size(); i++) {
			message += (i + 1) + ". " + receivedFiles.get(i).toString() + "\n";
		}
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.global_text_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void showSelectTypeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(getString(R.string.main_dialog_select));
		final String[] mItems = new String[] {
				getString(R.string.main_dialog_select_folder),
				getString(R.string.main_dialog_select_images),
				getString(R.string.main_dialog_select_videos),
				getString(R.string.main_dialog_select_music),
				getString(R.string.main_dialog_select_files) };
		builder.setItems(mItems, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Each item opens a chooser activity with its own request code: folder 11, images
				// 6, videos 9, music 10, files 1; all five are handled in the first branch of
				// onActivityResult.
				switch (id) {
				case 0:
					openFolderChooser();
					break;
				case 1:
					openImageChooser();
					break;
				case 2:
					openVideoChooser();
					break;
				case 3:
					openMusicChooser();
					break;
				case 4:
					openFileChooser();
					break;
				}

			}
		});
		builder.setCancelable(true);
		builder.setNegativeButton(getString(R.string.global_text_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * If the hotspot is off, this opens the hotspot settings. onActivityResult answers request
	 * code hotspotCode by calling connectHotspot. It always returns true.
	 */
	final boolean startHotspotMode() {
		if (!connectionManager.isHotspotEnabled()) {
			fromOtherActivity = true;
			connectionManager.showLongToast(getString(R.string.main_hint_quickhotspot));
			connectionManager.openHotspotSettings(hotspotCode);
		} else {
			connectHotspot();

		}
		return true;
	}

	final boolean startClientMode() {
		// Turns Wi-Fi on if needed, then always opens Wi-Fi settings with request code 3;
		// onActivityResult answers that code by calling connectWifi.
		if (!connectionManager.isWifiEnabled()) {
			connectionManager.setWifiEnabled(true);
		}
		fromOtherActivity = true;
		connectionManager.showLongToast(getString(R.string.main_hint_quickclient));
		connectionManager.openWifiSettings(3);
		return true;
	}

	final boolean startLocalMode() {
		// If Wi-Fi is off, it is turned on and the settings screen opens with request code 7,
		// answered by connectLocal. If Wi-Fi is already on, this connects right away.
		// fromOtherActivity is set in both branches.
		if (!connectionManager.isWifiEnabled()) {
			connectionManager.setWifiEnabled(true);
			connectionManager.showLongToast(getString(R.string.main_hint_quicklocal));
			connectionManager.openWifiSettings(7);
		} else {
			connectLocal();
		}
		fromOtherActivity = true;
		return true;
	}

	private boolean connectHotspot() {
		// Two failure cases, hotspot off or an unresolved address, each offer a retry that runs
		// startHotspotMode again. On success the hotspot flag is stored and the mode is marked
		// connected.
		boolean status = false;
		if (!connectionManager.isHotspotEnabled()) {
			showRetryDialog(getString(R.string.main_dialog_unabletoconnect),
					getString(R.string.main_dialog_error_hotspot1),
					hotspotRetryListener());
		} else if (!prepareAddress(ConnectionState.HOTSPOT_MODE)) {
			showRetryDialog(getString(R.string.main_dialog_unabletoconnect),
					getString(R.string.main_dialog_error_hotspot2),
					hotspotRetryListener());
		} else {
			connectionManager.putBoolean(apSetKey, true);
			setConnected(ConnectionState.HOTSPOT_MODE, true);
			showSendButton();
			status = true;
		}
		return status;
	}

	private boolean connectWifi() {
		boolean status = false;
		if (!prepareAddress(ConnectionState.WIFI_MODE)) {
			showRetryDialog(getString(R.string.main_dialog_unabletoconnect),
					getString(R.string.main_dialog_error_wifi1),
					wifiRetryListener());
		} else {
			// In debug mode the peer is the loopback address, so the device sends to itself.
			if (debugMode) {
				hostAddress = "127.0.0.1";
			}
			if (connectionManager.isWifiEnabled() || debugMode) {
				// The progress dialog shown here is dismissed from a separate thread started right
				// after it.
				showProgress(getString(R.string.main_dialog_syncing),
						getString(R.string.main_dialog_pleasewait), false, null);

				new Thread() {

					@Override
					public void run() {
						dismissProgress();
					}
				}.start();
				setConnected(ConnectionState.WIFI_MODE, true);
				showSendButton();
			} else {

				connectionManager
						.showToast(getString(R.string.main_dialog_error_wifi1));
			}

			// Returns true whenever prepareAddress succeeded, including the branch that only shows
			// a toast because Wi-Fi is off.
			status = true;
		}
		return status;
	}
	
	private boolean connectLocal() {
		// Starts as true and becomes false only when the address could not be resolved.
		boolean status = true;
		if (!prepareAddress(ConnectionState.LOCAL_MODE)) {
			showRetryDialog(getString(R.string.main_dialog_unabletoconnect),
					getString(R.string.main_dialog_error_local1),
					localRetryListener());
			status=false;
		} else {
			setConnected(ConnectionState.LOCAL_MODE, true);
			showSendButton();
		}
		return status;
	}

	final void onConnectionFailed() {
		// Moves to the not-connected state and clears every known client, including this device's
		// own address, so chooseClient starts from empty once a new connection is made.
		connected = false;
		connectionState = ConnectionState.NOT_CONNETED;
		connectedClients.clear();
		connectionManager.log(serverTag, "Clear connection");

		// Disables select and clear, and sets the send button label back to connect.
		setButtonsEnabled(false);
		connectionManager.showLongToast(getString(R.string.main_dialog_connectionfail));
		updateStatusText();
	}

	private boolean ensureConnected() {
		boolean ok = true;
		// Fails when no mode is set, or when the radio for the current mode is off. LOCAL_MODE is
		// not compared against any radio, so it passes as long as it is the current state. Failure
		// is not only reported: it also resets the connection through onConnectionFailed.
		if (connectionState == ConnectionState.NOT_CONNETED
				|| (connectionState == ConnectionState.WIFI_MODE && !connectionManager
						.isWifiEnabled())
				|| (connectionState == ConnectionState.HOTSPOT_MODE && !connectionManager
						.isHotspotEnabled())) {
			onConnectionFailed();
			ok = false;
		}
		return ok;
	}

	final DialogInterface.OnClickListener wifiRetryListener() {
		// The retry listeners rerun the whole start method of their mode, settings screen
		// included.
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				startClientMode();
			}
		};
	}

	private DialogInterface.OnClickListener hotspotRetryListener() {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				startHotspotMode();

			}
		};
	}
	
	private DialogInterface.OnClickListener localRetryListener() {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				startLocalMode();

			}
		};
	}

	private DialogInterface.OnClickListener hintApListener() {
		// The hint listeners start their mode once the user confirms the first-time hint dialog.
		return new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				startHotspotMode();
			}
		};
	}

	private DialogInterface.OnClickListener hintLocalListener() {
		return new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				startLocalMode();
			}
		};
	}

	private DialogInterface.OnClickListener hintWifiListener() {
		return new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				startClientMode();
			}
		};
	}

	private DialogInterface.OnClickListener connectionRetryListener() {
		// Used by the first-time connection hint, which leads on to the mode choice.
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				showConnectionChoice();
			}
		};
	}

	final DialogInterface.OnDismissListener progressDismissListener() {
		return new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Dismissing the sending dialog ends the busy period. If back was pressed once
				// during the transfer and the 2000 ms window is still open, the dismissal
				// completes the exit.
				busy = false;
				if (exitPending) {
					handleExit();
				}
			}
		};
	}

	final void showSendButton() {
		// The send button doubles as the connect button; its label shows which action the next
		// press takes.
		sendButton.setText(getString(R.string.main_button_sendfiles));
	}

	final void showConnectButton() {
		sendButton.setText(getString(R.string.main_button_connect));
	}

	// **************************************************************************************************************************************
	// BACKEND FUNCTION
	// **************************************************************************************************************************************
	void reportSendResult(final int id, boolean status) {
		// id indexes filePaths, so it must be a valid position in the current selection. The toast
		// is posted with runOnUiThread, so it appears on the UI thread whatever thread calls this.
		if (pendingCount <= 0) {

			String successText = getString(R.string.main_text_sentok);
			String failText = getString(R.string.main_text_sentfail);
			String message = status ? successText + filePaths.get(id)
					.toString() : failText + filePaths.get(id).toString();

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showStatus(message);
				}
			});

		}
	}

	private void setConnected(ConnectionState mode, boolean showSuccess) {
		// Sets connected and the mode together. The indexOf check keeps this device's own address
		// from being added twice on repeated connects.
		connected = true;
		connectionState = mode;
		if (connectedClients.indexOf(ipAddress) == -1)
			connectedClients.add(ipAddress);
		connectionManager.log(serverTag, "Connection OK =" + mode);
		// Turning the buttons on also switches the send button label to sending.
		setButtonsEnabled(true);
		updateStatusText();
		if (showSuccess) {
			connectionManager
					.showToast(getString(R.string.main_dialog_connectionsuccess));
		}
	}

	private void showRetryDialog(String title, String message, DialogInterface.OnClickListener l) {
		// The positive button runs the given retry listener; the negative button only closes the
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(
				getString(R.string.main_dialog_tryagain), l);
		builder.setNegativeButton(getString(R.string.global_text_cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void setButtonsEnabled(boolean state) {
		// The send button itself is never disabled here; only its label changes between connect
		// and send.
		selectButton.setEnabled(state);
		clearButton.setEnabled(state);
		if (!state) {
			sendButton
					.setText(getString(R.string.main_button_connect));
		} else {
			sendButton.setText(getString(R.string.main_button_sendfiles));
		}
	}

	// Shows a mode's hint until it has been seen, otherwise starts the mode
	private boolean showHint(int mode) {
		// Each of cases 0 to 2 sets the hint flag before showing the dialog, so the hint appears
		// only once; the dialog's listener then starts the mode. Once the flag is set, the mode
		// starts directly. Case 3 opens the help dialog. The method returns true for every value.
		switch (mode) {
		case 2:
			if (!connectionManager.getBoolean(hintWifiKey)) {
				connectionManager.putBoolean(hintWifiKey, true);
				dialogView = LayoutInflater.from(context).inflate(
						R.layout.dialog_hint, null);
				int[] images = new int[] { R.drawable.hint_5 };
				String[] texts = new String[] { "" };
				connectionManager.showHintDialog(dialogView, images, texts,
						hintWifiListener());

			} else {
				startClientMode();
			}
			break;

		case 1:
			if (!connectionManager.getBoolean(hintApKey)) {
				connectionManager.putBoolean(hintApKey, true);
				dialogView = LayoutInflater.from(context).inflate(
						R.layout.dialog_hint, null);
				final int[] images2 = new int[] { R.drawable.hint_2 };
				final String[] texts2 = new String[] { ""

				};
				connectionManager.showHintDialog(dialogView, images2, texts2,
						hintApListener());

			} else {
				startHotspotMode();
			}
			break;

		case 0:
			if (!connectionManager.getBoolean(hintLocalKey)) {
				connectionManager.putBoolean(hintLocalKey, true);
				dialogView = LayoutInflater.from(context).inflate(
						R.layout.dialog_hint, null);
				final int[] images3 = new int[] { R.drawable.hint_local_2 };
				final String[] texts3 = new String[] { ""

				};
				connectionManager.showHintDialog(dialogView, images3, texts3,
						hintLocalListener());

			} else {
				startLocalMode();
			}
			break;

		case 3:
			showHelpDialog();
			break;
		}

		return true;
	}

	private boolean prepareAddress(ConnectionState mode) {
		boolean status = false;
		// In hotspot mode this device is the host, so both addresses take the hotspot address, for
		// example 192.168.43.1. Wi-Fi and local mode both use the device's own local address and
		// the gateway as the host.
		if (mode == ConnectionState.HOTSPOT_MODE) {
			hostAddress = ipAddress = connectionManager.getHotspotAddress();

		} else if (mode == ConnectionState.WIFI_MODE) {
			ipAddress = connectionManager.getLocalAddress();
			hostAddress = connectionManager.getGatewayAddress();

		} else if (mode == ConnectionState.LOCAL_MODE) {
			ipAddress = connectionManager.getLocalAddress();
			hostAddress = connectionManager.getGatewayAddress();

		}
		if (!hostAddress.equals("0.0.0.0") && !ipAddress.equals("0.0.0.0")) {
			status = true;
		} else {
			// Only the connected flag is cleared; connectionState keeps its previous value.
			connected = false;
		}
		return status;
	}

	private void refreshSelectedList() {
		// Rebuilds the displayed list from the parallel lists, listing only entries typed "1", so
		// a chosen folder itself is not shown but the files under it are.
		selectedItems.clear();
		for (int i = 0; i < filePaths.size(); i++) {
			if (fileTypes.get(i) == "1")
				selectedItems.add(filePaths.get(i).toString());
		}
		fileAdapter.notifyDataSetChanged();
	}

	private void clearFiles() {
		// All four lists are cleared together to keep the parallel lists index-aligned, and the
		// adapter is refreshed.
		filePaths.clear();
		fileTypes.clear();
		fileNames.clear();
		selectedItems.clear();
		fileAdapter.notifyDataSetChanged();
	}

	private void updateStatusText() {
		String connectionString = "";
		String addressString = "";
		// Each connected mode shows its label next to this device's own address; the not-connected
		// state shows placeholder texts.
		switch (connectionState) {
		case NOT_CONNETED:
			connectionString += (getString(R.string.main_text_disconnect));
			addressString += (getString(R.string.global_text_undefine));
			break;
		case LOCAL_MODE:
			connectionString += (getString(R.string.main_text_localmode));
			addressString += (ipAddress);
			break;
		case HOTSPOT_MODE:
			connectionString += (getString(R.string.main_text_hotspotmode));
			addressString += (ipAddress);
			break;
		case WIFI_MODE:
			connectionString += (getString(R.string.main_text_clientmode));
			addressString += (ipAddress);
			break;
		}
		connectionText.setText(connectionString);
		deviceIdText.setText(addressString);
	}

	private void handleExit() {
		// Second press within the window: turns the hotspot off if it is on, shuts the settings
		// helper down, then kills the process, so no lifecycle callbacks after this point can be
		// relied on.
		if (exitPending) {
			if (connectionManager.isHotspotEnabled()) {
				connectionManager.setHotspotEnabled(false);
			}
			connectionManager.shutdown(this);
			android.os.Process.killProcess(android.os.Process.myPid());

		} else {
			// First press: arms the exit and shows a toast that depends on whether a transfer is
			// in progress.
			exitPending = true;
			if (busy || receiving) {
				connectionManager
						.showToast(getString(R.string.main_toast_waitbeforeexit));
			} else {
				connectionManager
						.showToast(getString(R.string.main_toast_sureexit));
			}

			// The Handler is created on the calling thread's looper; after 2000 ms it disarms the
			// exit, so the next press starts over.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					exitPending = false;

				}
			}, 2000);

		}
	}

	final void showHelpDialog() {
		// Item 0 reopens the connection-mode choice; item 1 opens the help screen.
		final String[] mItems = { getString(R.string.main_dialog_choice1),
				getString(R.string.main_dialog_choice2) };

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(getString(R.string.menu_text_help));
		builder.setItems(mItems, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				if (id == 0)
					showConnectionChoice();
				else if (id == 1) {
					Intent myIntent = new Intent(MainActivity.this,
							HelpViewActivity.class);
					MainActivity.this.startActivity(myIntent);
				}
			}
		});
		builder.setCancelable(true);
		builder.setNegativeButton(getString(R.string.global_text_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void openAbout() {
		// Request code 5 has no branch in onActivityResult, so returning from this screen only
		// clears fromOtherActivity.
		startActivityForResult(new Intent(this, AboutActivity.class),
				5);
	}

	private void openDownloadPage() {
		// Opens a web page with a generic VIEW intent, which the system hands to an app that can
		// show the link.
		startActivity(new Intent(
				"android.intent.action.VIEW",
				Uri.parse("http://apppage.example/p/desktop-version.html")));
	}

	private void openDonatePage() {
		startActivity(new Intent(
				"android.intent.action.VIEW",
				Uri.parse("http://apppage.example/p/donate.html")));
	}

	private void openSettings() {
		// Request code 8 is answered in onActivityResult by refreshDirectory, so a save directory
		// changed in settings reaches the server worker.
		startActivityForResult(new Intent(this, SettingsActivity.class),
				8);
	}

	final void openFileChooser() {
		// The request codes of the choosers below must match the first branch of onActivityResult.
		startActivityForResult(new Intent(context, FileChooserActivity.class),
				1);
	}

	final void openFolderChooser() {
		startActivityForResult(new Intent(context,
				FileFolderChooserActivity.class),
				11);
	}

	final void openImageChooser() {
		startActivityForResult(new Intent(context, ImageChooserActivity.class),
				6);
	}

	final void openVideoChooser() {
		startActivityForResult(new Intent(context, VideoChooserActivity.class),
				9);
	}

	final void openMusicChooser() {
		startActivityForResult(new Intent(context, MusicChooserActivity.class),
				10);
	}

	final void showConnectionChoice() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(getString(R.string.main_dialog_choosecon));
		// The labels are read from modeLabelIds, so the list position is the mode number that
		// showHint expects.
		final String[] mItems = new String[modeLabelIds.length];
		for (int i = 0; i < modeLabelIds.length; i++) {
			mItems[i] = getString(modeLabelIds[i]);
		}
		builder.setItems(mItems, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				switch (id) {
				case 0:
					showHint(0);
					break;
				case 1:
					showHint(1);
					break;
				case 2:
					showHint(2);
					break;
				}

			}
		});
		builder.setCancelable(true);
		builder.setNegativeButton(getString(R.string.global_text_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	final void chooseClient() {
		// Prepare
		selectedClients.clear();
		// At least two known entries are needed, normally this device plus one peer. Debug mode
		// skips the check and also lists this device's own address.
		if (connectedClients.size() > 1 || debugMode) {

			connectionManager.log(clientTag,
					"Current clients  Clients =" + connectedClients.toString());
			clientChoices.clear();
			// Index 0 is always "All", followed by every known address other than this device's
			// own.
			clientChoices.add(getString(R.string.main_text_all));

			for (int i = 0; i < connectedClients.size(); i++) {
				if (!connectedClients.get(i).equals(ipAddress) || debugMode) {
					clientChoices.add(connectedClients.get(i));
				}
			}

			connectionManager.log(clientTag,
					"Selectable Clients =" + clientChoices);

			// Two choices means "All" plus exactly one peer, so that peer is chosen without
			// asking. With [self, A, B] the choices are [All, A, B]: picking 0 selects A and B,
			// and picking 2 selects B only.
			if (clientChoices.size() == 2) {
				connectionManager.log(clientTag,
						"Available Clients2 =" + clientChoices.toString());
				// Only one other client available
				selectedClients.add(clientChoices.get(1));
				if (connected && ensureConnected()) {
					connectionManager.log(clientTag,
							"Sending  file to only 1 receiver");
					showProgress(getString(R.string.main_dialog_sending),
							getString(R.string.main_dialog_pleasewait), true,
							progressDismissListener());
					startTransfer();
				}
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("Choose client");
				final String[] mItems = FileUtils.toStringArray(clientChoices);
				builder.setItems(mItems, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Choose 1 or all
						if (id == 0) {
							selectedClients.clear();
							for (int i = 1; i < clientChoices.size(); i++) {
								selectedClients
										.add(clientChoices.get(i).toString());
							}

						} else {
							selectedClients.clear();
							selectedClients.add(clientChoices.get(id));
						}

						if (connected && ensureConnected()) {
							showProgress(
									getString(R.string.main_dialog_sending),
									getString(R.string.main_dialog_pleasewait),
									true, progressDismissListener());
							startTransfer();
						}
					}
				});
				builder.setCancelable(true);
				builder.setNegativeButton(
						getString(R.string.global_text_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {

							}
						});

				AlertDialog dialog = builder.create();
				dialog.show();
			}
		} else {
			connectionManager.showAlert(getString(R.string.main_dialog_error),
					getString(R.string.main_dialog_error_devicenotconnect));
		}
	}

	public void runFirstTimeChecks() {
		connectionManager.log(serverTag, "Do on firsttime!!");

		// Each dialog is shown once per install, tracked by its own flag; debug mode shows both on
		// every start. The welcome dialog is created before the update notice.
		if (!connectionManager.getBoolean(firstRunKey) || MainActivity.debugMode) {
			connectionManager.putBoolean(firstRunKey, true);
			showWelcomeDialog();
		}

		if (!connectionManager.getBoolean(firstUpdateWarnKey)
				|| MainActivity.debugMode) {
			connectionManager.putBoolean(firstUpdateWarnKey, true);
			showUpdateDialog();
		}

	}

	public void showStatus(final String message) {
		// The previous message is captured at call time, so two calls made before either runnable
		// runs both compare against the same old value.
		final String previousMessage = this.lastMessage;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Empty messages and one fixed chooser error text are never shown as toasts.
				if (!(message.equals("") || message
						.equals("Cannot find activity to open for that MIME type!"))
						&& !previousMessage.equals(message)) {
					connectionManager.showToast(message);
					lastMessage = message;
				}
			}
		});
	}

	public void setProgressText(String text, String fileName) {
		// Updates whatever dialog progressDialog currently refers to; onCreate creates one so the
		// field is never null.
		progressDialog.setMessage(text);
		progressDialog.setTitle(getString(R.string.main_dialog_sending) + " "
				+ fileName);
	}

	public void showProgress(String title, String message, boolean cancelable,
			DialogInterface.OnDismissListener listener) {
		// Each call creates a new dialog and replaces the field, so later dismiss and text calls
		// act on the newest dialog only.
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(cancelable);
		if (listener != null)
			progressDialog.setOnDismissListener(listener);
		progressDialog.show();
	}

	public void runSyncThread(String message, boolean cancelable,
			DialogInterface.OnClickListener listener, boolean transferMode) {

		// join lets the dismiss thread run before a transfer shows its own progress dialog. In
		// transferMode the selection is then sent to hostAddress.
		if (hostAddress != "") {

			Thread syncThread;
			try {
				syncThread = new Thread(new Runnable() {
					public void run() {
						progressDialog.dismiss();
					}
				});
				syncThread.start();
				syncThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// In transferMode the only recipient is hostAddress, which in Wi-Fi mode is the
			// gateway address found by prepareAddress; the sending dialog and transfer start right
			// after the dismissal.
			if (transferMode) {
				selectedClients.clear();
				selectedClients.add(hostAddress);
				showProgress(getString(R.string.main_dialog_sending),
						getString(R.string.main_dialog_pleasewait), true,
						progressDismissListener());
				startTransfer();
			}
		}
	}

	public void loadDirectory() {

		// An empty stored value means no directory has been chosen yet; the default comes from the
		// app directory, is normalised by toDirectoryPath and is saved for later starts.
		if (connectionManager.getString("SETTINGS_DEFAULTDIRECTORY")
				.equals("")) {
			saveDirectory = FileUtils.toDirectoryPath(connectionManager.getAppDirectory(appName));
			connectionManager.putString("SETTINGS_DEFAULTDIRECTORY",
					saveDirectory);

		} else {
			saveDirectory = connectionManager
					.getString("SETTINGS_DEFAULTDIRECTORY");
			saveDirectory = FileUtils.toDirectoryPath(connectionManager
					.getString("SETTINGS_DEFAULTDIRECTORY"));
		}
		connectionManager.log(serverTag, "Directory =" + saveDirectory);

	}

	public void setProgressTitle(String fileName) {
		progressDialog.setTitle(getString(R.string.main_dialog_sending) + " "
				+ fileName);

	}

	// **************************************************************************************************************************************
	// TRANSFER HANDLER FUNCTION
	// **************************************************************************************************************************************

	@Override
	public void onTransferMessage(String fileName, String message) {

		// showStatus handles both the thread hop and the suppression of repeated messages.
		showStatus(message);

	}

	@Override
	public void onTransferStart(String fileName, String filePath,
			String clientAddress) {
		// Marks receiving so that onStop keeps the server running and the exit toast asks the user
		// to wait.
		receiving = true;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showSpinner();
			}
		});

	}

	public void showSpinner() {
		spinnerView.setVisibility(View.VISIBLE);
	}

	public void hideSpinner() {
		spinnerView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onTransferDone(String fileName, String filePath) {
		// The name is recorded before the UI update, so the button's count already includes this
		// file, for example "(3)" after the third file.
		receivedFiles.add(fileName);
		receiving = false;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideSpinner();
				if (receivedFiles.size() > 0) {
					showReceivedButton.setText(getString(R.string.main_button_receivedfile)
							+ " (" + receivedFiles.size() + ")");
					showReceivedButton.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	@Override
	public int indexOfClient(String address) {
		// Returns -1 for an address that is not in connectedClients.
		return connectedClients.indexOf(address);
	}

	public void refreshDirectory() {
		// Unlike loadDirectory, the stored value is used as read, without toDirectoryPath; the
		// server worker uses the new directory for files received after this.
		saveDirectory = connectionManager
				.getString("SETTINGS_DEFAULTDIRECTORY");
		serverWorker.setDirectory(saveDirectory);
		connectionManager.log(serverTag, "Directory =" + saveDirectory);
	}

	@Override
	public void onTransferCancelled(String fileName, String message) {

		connectionManager.log(clientTag, "cancel " + cancelled);
		// Clears receiving like onTransferDone, but records no file.
		receiving = false;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideSpinner();
			}
		});

	}

	// **************************************************************************************************************************************
	// FILE TRANSFER FUNCTION
	// **************************************************************************************************************************************
	public void startTransfer() {
		// The displayed list is rebuilt and cancelled is cleared before the thread starts, so the
		// new SendFileThread does not begin in a cancelled state. busy stays true until the
		// sending dialog is dismissed.
		refreshSelectedList();
		cancelled = false;
		if (ensureConnected()) {
			busy = true;
			transferThread = new SendFileThread(this);
			transferThread.start();

		}
	}

	@Override
	public void addClient(String address) {
		// Appends the address as given; each entry counts towards chooseClient's more-than-one
		// check.
		connectedClients.add(address);

	}

	@Override
	public void onTransferPercent(String filePath, final String percent) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				percentText.setText(percent);

				// The text is expected to be digits followed by "%": "100%" becomes 100 and clears
				// the label, and any other value stays shown. A non-numeric value throws
				// NumberFormatException.
				if (Integer.parseInt(percent.replaceAll("%", "")) == 100)
					percentText.setText("");
			}
		});

	}

	public void dismissProgress() {
		// Dismisses whichever dialog progressDialog currently refers to.
		progressDialog.dismiss();

	}

	@Override
	public ArrayList getClients() {
		// Returns the live list itself, so callers' changes show up in chooseClient and
		// indexOfClient.
		return connectedClients;
	}

	@Override
	public void clearClients() {
		connectedClients.clear();

	}

	// **************************************************************************************************************************************
	// IMPLEMENTED ANDROID FUNCTION
	// **************************************************************************************************************************************

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1
				|| requestCode == 6
				|| requestCode == 9
				|| requestCode == 10
				|| requestCode == 11) {
			// Results from the five choosers; a result other than RESULT_OK leaves the selection
			// unchanged.
			fromOtherActivity = false;
			if (resultCode == RESULT_OK) {
				// When replacePending is set, the new result replaces the previous selection
				// instead of being added to it.
				if (replacePending) {
					clearFiles();
					replacePending = false;
				}
				if (requestCode == 11) {
					// The folder chooser returns one path as a string extra; an empty string means
					// nothing was chosen.
					String selectedPath = data.getStringExtra("selected_files");
					connectionManager.log(clientTag, "Select folder "
							+ selectedPath);
					if (!selectedPath.equals("")) {
						File selectedFile = new File(selectedPath);
						ArrayList<FileEntry> allFiles = FileUtils.listFolderFiles(selectedPath);

						filePaths.add(selectedPath);
						fileTypes.add(selectedFile.isDirectory() ? "0" : "1");
						// Names are made relative to the chosen item's parent. For "/sdcard/Pics"
						// with parent "/sdcard", the replace leaves "/Pics" before toRelativeName
						// is applied.
						fileNames.add(FileUtils.toRelativeName(selectedPath.replace(
								selectedFile.getParent().toString(), "")));

						// Adds every entry listed under the folder, skipping paths already in
						// filePaths, so picking the same folder twice does not duplicate entries.
						for (int i = 0; i < allFiles.size(); i++) {
							if (!filePaths.contains(allFiles.get(i).path)) {
								filePaths.add(allFiles.get(i).path);
								fileTypes.add(allFiles.get(i).type);
								fileNames.add(FileUtils.toRelativeName(allFiles
										.get(i).path.replace(selectedFile
										.getParent().toString(), "")));
							}
						}
					}

				} else {
					// The other choosers return a list of paths; each new path is added as a file,
					// type "1", named by its file name.
					ArrayList<CharSequence> selectedFiles = data
							.getCharSequenceArrayListExtra("selected_files");
					for (int i = 0; i < selectedFiles.size(); i++) {
						if (!filePaths.contains(selectedFiles.get(i))) {
							filePaths.add(selectedFiles.get(i));
							fileTypes.add("1");
							fileNames.add(AndroidUtil
									.getFileName(selectedFiles.get(i).toString()));
						}
					}
				}

				refreshSelectedList();
			}
		} else if (requestCode == hotspotCode) {
			connectHotspot();
		} else if (requestCode == 3) {
			connectWifi();
		} else if (requestCode == 7) {
			connectLocal();
		} else if (requestCode == 8) {
			refreshDirectory();
		}
		// Cleared for every request code, including codes with no branch above.
		fromOtherActivity = false;
	}

	@Override
	public void onBackPressed() {
		// Back never finishes the activity directly; it goes through the two-press exit.
		handleExit();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.show_receivedfile:
			showReceivedFilesDialog();
			break;

		case R.id.select_file:
			fromOtherActivity = true;
			showSelectTypeDialog();

			break;

		case R.id.clear_file:
			clearFiles();
			break;

		case R.id.send_file:
			switch (connectionState) {
			case NOT_CONNETED:
				// While not connected, the first press shows the three-mode hint once, and its
				// listener opens the mode choice; later presses open the mode choice directly.
				if (!connectionManager.getBoolean(hintConnectionKey)) {
					connectionManager.putBoolean(hintConnectionKey, true);
					dialogView = LayoutInflater.from(context).inflate(
							R.layout.dialog_hint, null);
					final String[] texts = new String[] {
							getString(R.string.main_hint_localmode),
							getString(R.string.main_hint_hotspotmode),
							getString(R.string.main_hint_clientmode) };
					final int[] images = new int[] {
							R.drawable.hint_local_1,
							R.drawable.hint_connection1,
							R.drawable.hint_connection2 };
					connectionManager.showHintDialog(dialogView, images, texts,
							connectionRetryListener());

				} else {
					showConnectionChoice();
				}
				break;
			case HOTSPOT_MODE:
			case WIFI_MODE:
			case LOCAL_MODE:
				// A connected press first checks the radio state, then requires at least one file.
				// Wi-Fi mode sends straight to hostAddress, hotspot mode lets the user choose
				// among clients, and local mode asks for the peer's address.
				if (ensureConnected()) {
					if (filePaths.size() == 0) {

						connectionManager
								.showToast(getString(R.string.main_dialog_pleaseselectfile));

					} else if (connected && ipAddress != ""
							&& hostAddress != "" && ensureConnected()) {
						if (connectionState == ConnectionState.WIFI_MODE)
							runSyncThread(ipAddress, false,
									wifiRetryListener(), true);
						if (connectionState == ConnectionState.HOTSPOT_MODE)
							chooseClient();
						if (connectionState == ConnectionState.LOCAL_MODE)
							showEnterIpDialog();
					} else {
						connectionManager
								.showToast(getString(R.string.main_dialog_devicenotconnect));

					}
				}
				break;
			}
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: Settings must exist before loadDirectory reads from it, the adapter
		// before clearFiles notifies it, and saveDirectory before the server worker is given it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_elrivik_main);

		overridePendingTransition(R.anim.toabove, R.anim.fadeout);

		context = this;
		activity = this;

		connectionManager = new Settings(context, debugMode);
		loadDirectory();

		sendButton = (Button) findViewById(R.id.send_file);
		sendButton.setOnClickListener(this);

		selectButton = (Button) findViewById(R.id.select_file);
		selectButton.setOnClickListener(this);

		clearButton = (Button) findViewById(R.id.clear_file);
		clearButton.setOnClickListener(this);

		showReceivedButton = (Button) findViewById(R.id.show_receivedfile);
		showReceivedButton.setOnClickListener(this);
		showReceivedButton.setVisibility(View.GONE);

		connectionText = (TextView) findViewById(R.id.txt_connection_value);
		deviceIdText = (TextView) findViewById(R.id.txt_device_id_value);
		percentText = (TextView) findViewById(R.id.main_showpercent);

		fileListView = (ListView) findViewById(R.id.main_filelist);
		selectedItems = new ArrayList();
		fileAdapter = new FileListAdapter(this, this,
				R.layout.listitem_selectedfile_item, selectedItems);
		fileListView.setAdapter(fileAdapter);

		spinnerView = (ProgressBar) findViewById(R.id.spinner1);
		hideSpinner();
		// A first dialog object exists before any showProgress call, so dismissProgress and the
		// title setters have something to act on.
		progressDialog = new ProgressDialog(this);

		serverWorker = new ServerWorker(activity);
		serverWorker.setDirectory(saveDirectory);

		// The server starts accepting transfers as soon as the screen is created, before any
		// connection mode is chosen.
		ioThread = new Thread(serverWorker);

		ioThread.start();
		setButtonsEnabled(false);
		clearFiles();
		updateStatusText();
		runFirstTimeChecks();

		connectionManager.showNotification(getString(R.string.app_name),
				getString(R.string.main_notification_sending),
				R.drawable.icon, this, MainActivity.class);
		// The ad is loaded only on API level GINGERBREAD_MR1 or later and outside debug mode.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1
				&& !MainActivity.debugMode) {
			// Look up the AdView as a resource and load a request.
			AdView adView = (AdView) this.findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
		connectionManager.log(serverTag, "Start successfully!!");
		
		// Debug mode enables file selection even though no connection has been made yet.
		if(debugMode){
			connectionManager.showToast("DEBUGMODE_ON");
			selectButton.setEnabled(true);
		}

		// Set last so that a lifecycle callback arriving during creation skips the server stop and
		// restart logic.
		initialized = true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_elrivik, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every handled item still returns false.
		switch (item.getItemId()) {
		case R.id.menu_settings:
			openSettings();
			break;
		case R.id.menu_help:
			showHelpDialog();
			break;
		case R.id.menu_download:
			openDownloadPage();
			break;
		case R.id.menu_donate:
			openDonatePage();
			break;
		case R.id.menu_about:
			openAbout();
			break;
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning from an activity this screen launched only clears the flag. Otherwise the
		// server is restarted on a new thread, but only if onStop stopped it and no send or
		// receive is running; exceptions during the restart are ignored.
		if (initialized) {
			connectionManager.log(serverTag, "App resuming");
			if (fromOtherActivity) {
				connectionManager
				.log(serverTag,
						"App not resuming because comes from other activity");
				fromOtherActivity=false;
			} else {
				try {
					if (resumePending && !busy && !receiving) {

						serverWorker.reset();
						ioThread = new Thread(serverWorker);
						ioThread.start();
						connectionManager.log(serverTag, "App resume successfully");
						resumePending = false;
					}
				} catch (Exception e) {

				}
			}
		}
	}

	

	@Override
	protected void onStop() {
		super.onStop();
		// Mirrors onResume: the server is stopped only when leaving for something other than a
		// launched activity and while nothing is sent or received. resumePending records that
		// onResume must restart it.
		if (initialized) {
			if (fromOtherActivity) {
				connectionManager
						.log(serverTag,
								"App not stopping because comes from other activity");
			} else {
				try {
					if (!busy && !receiving) {
						connectionManager.log(serverTag, "App stoping");
						serverWorker.stop();
						connectionManager.log(serverTag, "App stop successfully");
						resumePending = true;
					}
				} catch (Exception e) {

				}
			}
		}
	}

}
