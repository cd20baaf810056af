package com.melvinix.vitos.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.melvinix.vitos.VitApplication;

/**
 * Finds the current Wi-Fi or Ethernet network; internet access is not required, since the device
 * is on the LAN.
 */
public class NetworkUtils {

    public static boolean isWifiConnect(Context context) {
        return null != getWifiNetwork((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    /**
     * Null when no Wi-Fi or Ethernet network is present.
     */
    public static Network isWifiConnect() {
        // Uses the application's stored manager, so no Context is needed.
        return getWifiNetwork(VitApplication.connectivityManager);
    }

    private static Network getWifiNetwork(ConnectivityManager manager) {
        // Returns the first match in the order getAllNetworks gives, so with both Wi-Fi and
        // Ethernet up either one may come back.
        for (Network network : manager.getAllNetworks()) {
            NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
            // Capabilities are null for a network that has gone since the list was taken, so such
            // a network is passed over.
            if (null != capabilities && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))) {
                return network;
            }
        }
        return null;
    }

}
