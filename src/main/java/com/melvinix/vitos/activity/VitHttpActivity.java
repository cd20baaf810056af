package com.melvinix.vitos.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Network;
import android.os.Bundle;
import android.view.View;

import com.melvinix.vitos.R;
import com.melvinix.vitos.VitApplication;
import com.melvinix.vitos.http.AppHttp;
import com.melvinix.vitos.tools.NetworkUtils;
import com.melvinix.vitos.tools.ToolLanguage;

import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * Base for the screens that talk to the device: follows the Wi-Fi through the application's
 * network callback, closes on the finish broadcast and shows the errors that requests broadcast.
 */
public class VitHttpActivity extends VitBaseActivity {

    protected View progress;
    /**
     * Broadcast addresses of this phone; read on the UDP receive thread, so never null.
     */
    protected ArrayList<String> phoneBroadcastList = new ArrayList<>();
    private HttpReceiver httpReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //关闭界面和多语言
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTIVITY_FINISH_ACTION);
        intentFilter.addAction(ToolLanguage.LANGUAGE_CHANGE_ACTION);
        languageChange = new LanguageChange();
        localBroadcast.registerReceiver(languageChange, intentFilter);
        //网络请求错误
        httpReceiver = new HttpReceiver();
        localBroadcast.registerReceiver(httpReceiver, new IntentFilter(AppHttp.HTTP_RECEIVER_ACTION));
        //网络变化
        VitApplication.networkCallback.getLiveAvailable().observe(this, this::availableChange);
        VitApplication.networkCallback.getLiveNetworkChange().observe(this, change -> wifiChangedListener(NetworkUtils.isWifiConnect(context)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (languageChange != null) {
            localBroadcast.unregisterReceiver(languageChange);
            languageChange = null;
        }
        if (httpReceiver != null) {
            localBroadcast.unregisterReceiver(httpReceiver);
            httpReceiver = null;
        }
    }

    protected void availableChange(Network network) {
    }

    protected void wifiChangedListener(boolean isWifi) {
        Network network = NetworkUtils.isWifiConnect();
        if (isWifi && null != network) {
            wifiChangedHave(network);
        } else {
            wifiChangedLost();
        }
    }

    protected void wifiChangedLost() {
        // Only the screen in front opens the Wi-Fi page, so the screens behind it do not stack
        // more pages.
        if (isActive) toWifiActivity();
    }

    protected void wifiChangedHave(Network network) {
    }

    protected void refreshPhoneBroadcast() {
        phoneBroadcastList = getPhoneBroadcastList();
    }

    protected ArrayList<String> getPhoneBroadcastList() {
        ArrayList<String> broadcastList = new ArrayList<>();
        try {
            Enumeration<NetworkInterface> niEnum = NetworkInterface.getNetworkInterfaces();
            while (niEnum.hasMoreElements()) {
                NetworkInterface ni = niEnum.nextElement();
                if (ni.isLoopback()) continue;
                // Only IPv4 addresses have a broadcast address.
                for (InterfaceAddress interfaceAddress : ni.getInterfaceAddresses()) {
                    if (null != interfaceAddress.getBroadcast()) {
                        broadcastList.add(interfaceAddress.getBroadcast().getHostAddress());
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return broadcastList;
    }

    //网络请求错误广播
    private class HttpReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every open screen hears the broadcast; only the one in front shows it.
            if (!isActive) return;
            int code = intent.getIntExtra(AppHttp.HTTP_ERROR_CODE, 0);
            showErrorDialog(getString(R.string.vit_http_error_title), String.format(getString(R.string.vit_http_error_msg), code));
        }
    }
}
