/*
 * Robolectric tests of Settings: how unset keys read, how the Wi-Fi and DHCP addresses become
 * dotted text, and how the hint dialog is filled and answered. Each test builds Settings on a real
 * Android context, so stored values live in that context's storage.
 */
package com.elrivik.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.simply.file.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void unsetValueIsNullButUnsetStringIsEmpty() {
		Settings settings = new Settings(RuntimeEnvironment.getApplication());
		// An unset key reads as null through getValue but as "" through getString.
		assertNull(settings.getValue("SETTINGS_DEFAULTDIRECTORY"));
		assertEquals("", settings.getString("SETTINGS_DEFAULTDIRECTORY"));
		settings.setDirectory("/sdcard/Music");
		// A fresh Settings object sees the value that setDirectory wrote, so the value is stored
		// and not kept in the first object.
		assertEquals("/sdcard/Music", new Settings(RuntimeEnvironment.getApplication()).getValue("SETTINGS_DEFAULTDIRECTORY"));
	}

	@Test
	public void addressesAreDottedAndZeroWhenUnknown() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Settings settings = new Settings(app);
		assertEquals("0.0.0.0", settings.getLocalAddress());
		assertEquals("0.0.0.0", settings.getGatewayAddress());
		assertFalse(settings.isHotspotEnabled());

		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.5"));
		shadowOf(wifi).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = 0x0101A8C0;
		shadowOf(wifi).setDhcpInfo(dhcp);
		assertEquals("192.168.1.5", settings.getLocalAddress());
		assertEquals("192.168.1.1", settings.getGatewayAddress());
	}

	@Test
	public void hintDialogShowsThePageTextAndOkRunsTheListener() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		final boolean[] ran = {false};
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_hint, null);
		// One icon and one string per page; the string is HTML, so the tags are removed and only
		// "Local mode" is shown.
		new Settings(activity).showHintDialog(view, new int[] {android.R.drawable.ic_dialog_info},
				new String[] {"<b>Local</b> mode"}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ran[0] = true;
					}
				});
		// The dialog is shown through the looper, so the queue is drained before the view is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Local mode", ((TextView) view.findViewById(R.id.dialog_hint_text)).getText().toString());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Pressing the positive (OK) button must call the given listener, checked through the
		// one-element array the listener sets.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ran[0]);
	}
}
