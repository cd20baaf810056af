/*
 * Turns ConnectivityManager network events into two LiveData streams for observers.
 * liveNetworkChange gets true once capability changes have been quiet for 500 ms and false at once
 * on loss. liveAvailable gets the new Network, or null when none became available. When a network
 * becomes available, AppHttp's clients are rebuilt on it and the whole process is bound to it, so
 * later Retrofit instances send their traffic there.
 */
package com.melvinix.vitos.http;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.melvinix.vitos.VitApplication;
import com.melvinix.vitos.tools.L;

public class VitNetworkCallback extends ConnectivityManager.NetworkCallback {

    public VitNetworkCallback() {
        super();
    }

    /**
     * Main-looper handler used only to delay and cancel the capability-change notification.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MutableLiveData<Boolean> liveNetworkChange = new MutableLiveData<>();
    private final MutableLiveData<Network> liveAvailable = new MutableLiveData<>();
    @Override
    public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities);
        // Dropping the pending post before scheduling a new one debounces bursts: changes at 0,
        // 200 and 400 ms give a single true at 900 ms.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(() -> {
            L.v("=== 监听网络变化 onCapabilitiesChanged ===");
            liveNetworkChange.postValue(true);
        }, 500);
    }

    @Override
    public void onLost(@NonNull Network network) {
        super.onLost(network);
        L.v("=== 监听网络变化 onLost ===");
        // Cancels any pending true, so a loss is not followed by a stale change notice.
        handler.removeCallbacksAndMessages(null);
        liveNetworkChange.postValue(false);
    }

    @Override
    public void onAvailable(@NonNull Network network) {
        super.onAvailable(network);
        // Rebuilt before binding, so any Retrofit built after this callback uses sockets from this
        // network.
        AppHttp.getInstance().setClient(network);
        L.v("=== 监听网络变化 onAvailable ===");
        // Binding the process also sends other sockets in the app that have no explicit network
        // over this one.
        VitApplication.connectivityManager.bindProcessToNetwork(network);
        liveAvailable.postValue(network);
    }

    @Override
    public void onUnavailable() {
        super.onUnavailable();
        L.v("=== 监听网络变化 onUnavailable ===");
        liveAvailable.postValue(null);
    }

    public MutableLiveData<Boolean> getLiveNetworkChange() {
        return liveNetworkChange;
    }

    public MutableLiveData<Network> getLiveAvailable() {
        return liveAvailable;
    }
}
