package com.melvinix.vitos;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import com.melvinix.vitos.device.StandInDevice;
import com.melvinix.vitos.info.InfoDevices;
import com.melvinix.vitos.tools.ToolSave;

import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Test helper: does what the phone does for the app (Wi-Fi comes and goes) and starts the
 * stand-in device on loopback.
 */
public final class Phone {
    private Phone() {
    }

    /** Reports a Wi-Fi network to the app's network callbacks, as a phone joining Wi-Fi does. */
    public static Network wifiOn() {
        ConnectivityManager manager = VitApplication.connectivityManager;
        Network network = ShadowNetwork.newInstance(7);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // The network is registered with the manager before the callbacks run, so getAllNetworks
        // and getNetworkCapabilities already see it when the app reacts.
        shadowOf(manager).addNetwork(network, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(manager).setNetworkCapabilities(network, capabilities);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            // onAvailable comes before onCapabilitiesChanged, the order Android delivers them in.
            callback.onAvailable(network);
            callback.onCapabilitiesChanged(network, capabilities);
        }
        return network;
    }

    /** Takes every network away and tells the app's network callbacks. */
    public static void wifiOff() {
        ConnectivityManager manager = VitApplication.connectivityManager;
        // Taken before clearing, because the list is empty afterwards and onLost needs each
        // network.
        Network[] networks = manager.getAllNetworks();
        shadowOf(manager).clearAllNetworks();
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            // Every callback hears of every lost network.
            for (Network network : networks) callback.onLost(network);
        }
    }

    /** The stand-in device on its loopback address (vitos.device.address), HTTP on port 80 as the app's http://ip/ needs. */
    public static StandInDevice startDevice() throws Exception {
        // Port 80 is below 1024, so binding it may need extra rights on some hosts.
        StandInDevice device = new StandInDevice(80);
        device.start();
        // Discovery then probes the stand-in device instead of the LAN.
        System.setProperty("vitos.broadcast", device.getAddress());
        return device;
    }

    /** Saves the device as the app does after connecting to it. */
    public static InfoDevices saveDevice(StandInDevice device) {
        InfoDevices info = new InfoDevices();
        info.setIp(device.getAddress());
        info.setMac(device.mac);
        info.setSerial(device.serial);
        info.setName(device.name);
        info.setVersion(device.version);
        info.setDevice_mode(device.model);
        // Stored the same way the app stores a connected device, so screens read it as the
        // connected one.
        ToolSave.putInfoDevice(info);
        return info;
    }
}
