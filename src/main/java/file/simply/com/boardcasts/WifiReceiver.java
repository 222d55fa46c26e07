/*
 * Turns each Wi-Fi network broadcast into a WifiConnectionEvent posted on the default EventBus, so
 * subscribers hear about network changes without a receiver of their own.
 */
package file.simply.com.boardcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import file.simply.com.events.WifiConnectionEvent;

import org.greenrobot.eventbus.EventBus;

public class WifiReceiver extends BroadcastReceiver {

    final public static String TAG = "WifiReceiver";
    @Override
    public void onReceive(Context c, Intent intent) {
        // Only whether this extra is present picks the branch below; the NetworkInfo's connected
        // state is never read.
        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        if (info != null) {
            WifiManager wm = (WifiManager)c.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wm.getConnectionInfo();
            Log.d(TAG, "Connected to a network");
            EventBus.getDefault().post(new WifiConnectionEvent(wifiInfo));

        } else {
            Log.d(TAG, "Boardcast info is null");
            // Subscribers get a null payload when the broadcast carried no network details.
            EventBus.getDefault().post(new WifiConnectionEvent(null));
        }
    }
}
