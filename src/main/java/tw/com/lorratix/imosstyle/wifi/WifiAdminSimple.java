package tw.com.lorratix.imosstyle.wifi;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The phone's current WiFi connection, as cWifi reads it.
 */
public class WifiAdminSimple {

    private final WifiManager mWifiManager;

    public WifiAdminSimple(Context context) {
        // Uses the application context so the service is not tied to the context of an activity.
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public WifiInfo getConnectionInfo() {
        return mWifiManager.getConnectionInfo();
    }

    /**
     * The SSID without the quotes that Android puts around it.
     */
    public String getWifiConnectedSsid() {
        String ssid = getConnectionInfo().getSSID();
        // The length check keeps a lone quote, length 1, from reaching substring(1, 0), which
        // would throw. An SSID without quotes is returned unchanged.
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public String getWifiConnectedBssid() {
        return getConnectionInfo().getBSSID();
    }
}
