/*
 * Keeps the WifiInfo passed at construction in a public field.
 */
package file.simply.com.events;

import android.net.wifi.WifiInfo;

public class WifiConnectionEvent {
    public WifiConnectionEvent(WifiInfo wifiInfo){
        this.wifiInfo = wifiInfo;
    }
    public WifiInfo wifiInfo;
}
