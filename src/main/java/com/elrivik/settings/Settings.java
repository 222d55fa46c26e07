package com.elrivik.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivik.main.HelpPagerAdapter;
import com.simply.file.R;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * Stored settings, messages and dialogs, and the Wi-Fi and hotspot state of the device. Settings
 * live in the default SharedPreferences. Addresses are dotted, and "0.0.0.0" when unknown.
 */
public class Settings {
	private static final String CHANNEL_ID = "elrivik";
	private static final int NOTIFICATION_ID = 1;
	private static final String NO_ADDRESS = "0.0.0.0";

	Context context;
	boolean debugMode;
	SharedPreferences preferences;
	WifiManager wifiManager;

	public Settings(Context context) {
		this(context, false);
	}

	public Settings(Context context, boolean debugMode) {
		this.context = context;
		this.debugMode = debugMode;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	// **************************************************************************************************************************************
	// PREFERENCES
	// **************************************************************************************************************************************

	/**
	 * A key never stored reads as "".
	 */
	public String getString(String key) {
		return preferences.getString(key, "");
	}

	/**
	 * A key never stored reads as null, so new File(getValue(key)) throws.
	 */
	public String getValue(String key) {
		return preferences.getString(key, null);
	}

	public void putString(String key, String value) {
		preferences.edit().putString(key, value).apply();
	}

	public boolean getBoolean(String key) {
		return preferences.getBoolean(key, false);
	}

	public void putBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).apply();
	}

	/**
	 * Stores the save directory under the key MainActivity and the choosers read.
	 */
	public void setDirectory(String directory) {
		putString("SETTINGS_DEFAULTDIRECTORY", directory);
	}

	// **************************************************************************************************************************************
	// UI
	// **************************************************************************************************************************************

	public void showMessage(String text) {
		showToast(text);
	}

	public void showToast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public void showLongToast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	public void showAlert(String title, String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(text);
		builder.setPositiveButton(context.getString(R.string.global_text_ok), null);
		builder.create().show();
	}

	/**
	 * Shows the hint pages (one image each, its HTML text below) in dialogView, an inflated
	 * dialog_hint. OK runs listener.
	 */
	public void showHintDialog(View dialogView, int[] images, String[] texts,
			DialogInterface.OnClickListener listener) {
		ViewPager pager = (ViewPager) dialogView.findViewById(R.id.dialog_hint_pager);
		TextView hintText = (TextView) dialogView.findViewById(R.id.dialog_hint_text);
		HelpPagerAdapter adapter = new HelpPagerAdapter(context);
		adapter.setImages(images);
		adapter.setTexts(texts);
		adapter.setHintView(hintText);
		pager.setAdapter(adapter);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(dialogView);
		builder.setPositiveButton(context.getString(R.string.global_text_ok), listener);
		builder.create().show();
	}

	/**
	 * Posts an ongoing notification that opens activityClass. shutdown removes it.
	 */
	public void showNotification(String title, String text, int icon, Context owner, Class activityClass) {
		NotificationManager manager = (NotificationManager) owner.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(owner, activityClass);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
		PendingIntent pendingIntent = PendingIntent.getActivity(owner, 0, intent, flags);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title,
					NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(owner, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(owner);
		}
		builder.setSmallIcon(icon).setContentTitle(title).setContentText(text)
				.setContentIntent(pendingIntent).setOngoing(true);
		manager.notify(NOTIFICATION_ID, builder.build());
	}

	/**
	 * Removes the notification and closes the activity.
	 */
	public void shutdown(Activity activity) {
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(NOTIFICATION_ID);
		activity.finish();
	}

	/**
	 * Logs only in debug mode.
	 */
	public void log(String tag, String text) {
		if (debugMode) {
			Log.d(tag, text);
		}
	}

	// **************************************************************************************************************************************
	// DEVICE
	// **************************************************************************************************************************************

	public boolean isWifiEnabled() {
		return wifiManager.isWifiEnabled();
	}

	public void setWifiEnabled(boolean enabled) {
		wifiManager.setWifiEnabled(enabled);
	}

	/**
	 * Reads WifiManager's hidden isWifiApEnabled. False where the device does not offer it.
	 */
	public boolean isHotspotEnabled() {
		try {
			return (Boolean) wifiManager.getClass().getMethod("isWifiApEnabled").invoke(wifiManager);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Calls WifiManager's hidden setWifiApEnabled with the current configuration. Nothing happens
	 * where the device does not offer it.
	 */
	public void setHotspotEnabled(boolean enabled) {
		try {
			for (java.lang.reflect.Method method : wifiManager.getClass().getMethods()) {
				if (method.getName().equals("setWifiApEnabled")) {
					method.invoke(wifiManager, null, enabled);
					return;
				}
			}
		} catch (Exception e) {
			log("Settings", "setWifiApEnabled failed: " + e);
		}
	}

	/**
	 * The Activity answers through onActivityResult with requestCode.
	 */
	public void openWifiSettings(int requestCode) {
		((Activity) context).startActivityForResult(
				new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS), requestCode);
	}

	/**
	 * Opens the wireless settings, where the hotspot is switched on.
	 */
	public void openHotspotSettings(int requestCode) {
		((Activity) context).startActivityForResult(
				new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS), requestCode);
	}

	/**
	 * This device's address on the Wi-Fi network.
	 */
	public String getLocalAddress() {
		return Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
	}

	/**
	 * The gateway the Wi-Fi network's DHCP gave.
	 */
	public String getGatewayAddress() {
		DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
		if (dhcpInfo == null) {
			return NO_ADDRESS;
		}
		return Formatter.formatIpAddress(dhcpInfo.gateway);
	}

	/**
	 * The first IPv4 address of a wireless interface ("wl..." or "ap..."), which the hotspot
	 * serves on.
	 */
	public String getHotspotAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				NetworkInterface networkInterface = interfaces.nextElement();
				String name = networkInterface.getName();
				if (name.contains("wl") || name.startsWith("ap")) {
					Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
					while (addresses.hasMoreElements()) {
						InetAddress address = addresses.nextElement();
						if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
							return address.getHostAddress();
						}
					}
				}
			}
		} catch (Exception e) {
			log("Settings", "No hotspot address: " + e);
		}
		return NO_ADDRESS;
	}

	/**
	 * The folder appName under external storage, made when missing.
	 */
	public String getAppDirectory(String appName) {
		File directory = new File(Environment.getExternalStorageDirectory(), appName);
		directory.mkdirs();
		return directory.getAbsolutePath();
	}
}
