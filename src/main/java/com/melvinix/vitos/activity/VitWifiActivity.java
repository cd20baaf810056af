/*
 * Shows a screen that sends the user to the Wi-Fi settings and closes itself once Wi-Fi is back.
 * Three checks lead to finish: a later non-null value from the available-network LiveData, any
 * network change while NetworkUtils.isWifiConnect returns a network, and a poll every 2 s. A
 * language-change receiver is registered on create, and on destroy it is removed along with the
 * pending poll.
 */
package com.melvinix.vitos.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import androidx.activity.OnBackPressedCallback;

import com.melvinix.vitos.R;
import com.melvinix.vitos.VitApplication;
import com.melvinix.vitos.tools.L;
import com.melvinix.vitos.tools.NetworkUtils;
import com.melvinix.vitos.tools.ToolLanguage;

public class VitWifiActivity extends VitBaseActivity {

    private Handler mHandler;
    private Runnable mRunnable;
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vit_wifi);
        //多语言
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ToolLanguage.LANGUAGE_CHANGE_ACTION);
        languageChange = new LanguageChange();
        localBroadcast.registerReceiver(languageChange, intentFilter);
        initLanguage(null);
        //去设置
        findViewById(R.id.vit_wifi_btn).setOnClickListener(view -> startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS)));

        // An empty handler consumes Back, so the user cannot leave this screen that way.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
            }
        });
        //网络变化
        VitApplication.networkCallback.getLiveAvailable().observe(this, network -> {
            // LiveData hands its current value to a new observer at once; skipping that first
            // delivery means only a later change can close the screen.
            if (isFirst) {
                isFirst = false;
                return;
            }
            if (null != network) {
                VitWifiActivity.this.finish();
            }
        });
        VitApplication.networkCallback.getLiveNetworkChange().observe(this, change -> {
            if (null != NetworkUtils.isWifiConnect()) {
                VitWifiActivity.this.finish();
            }
        });
        //定时检测WiFi是否已连接
        mHandler = new Handler();
        mRunnable = () -> {
            L.d("=== VitWifiActivity 网络定时查询 ===");
            if (null != NetworkUtils.isWifiConnect()) {
                VitWifiActivity.this.finish();
                return;
            }
            // Polls again only while Wi-Fi is absent; once finish() is called the loop stops
            // re-posting itself, and onDestroy removes a pending poll.
            mHandler.postDelayed(mRunnable, 2000);
        };
        mHandler.postDelayed(mRunnable, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending poll keeps it from running after the activity is gone.
        mHandler.removeCallbacks(mRunnable);
        if (languageChange != null) {
            localBroadcast.unregisterReceiver(languageChange);
            languageChange = null;
        }
    }

    //监听网络变化
    public class WifiChange extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtils.isWifiConnect(context)) {
                VitWifiActivity.this.finish();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
