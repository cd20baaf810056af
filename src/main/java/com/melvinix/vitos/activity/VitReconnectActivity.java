/*
 * Waits for a known device to come back after shutdown, reboot, an interrupted connection or app
 * launch. The mode is read from the intent extra under MODE_KEY. Two probes run together: an HTTP
 * request for the device's network MAC, retried every second on error, and UDP discovery through
 * the inherited queryDevices. The first one to confirm the saved device calls toMainActivity, and
 * the toMain flag stops the other from navigating again. In launcher and interrupt modes,
 * discovery results also swap the help text for a button that leads to the device list.
 */
package com.melvinix.vitos.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melvinix.vitos.R;
import com.melvinix.vitos.http.AppMap;
import com.melvinix.vitos.http.Http;
import com.melvinix.vitos.http.callback.AppCallback;
import com.melvinix.vitos.info.InfoDevices;
import com.melvinix.vitos.info.InfoNetwork;
import com.melvinix.vitos.json.JsonNetwork;
import com.melvinix.vitos.listener.UdpDevicesListener;
import com.melvinix.vitos.tools.ToolSave;

import java.util.ArrayList;

import retrofit2.Call;

public class VitReconnectActivity extends VitUdpActivity {
    private Call<String> callMac;

    /**
     * The value under this key is one of the MODE_ constants. Any other value, or none, follows
     * the launcher/interrupt branch.
     */
    public static final String MODE_KEY = "RECONNECT_MODE_KEY";
    public static final String MODE_INTERRUPT = "RECONNECT_MODE_INTERRUPT";
    public static final String MODE_SHUTDOWN = "RECONNECT_MODE_SHUTDOWN";
    public static final String MODE_REBOOT = "RECONNECT_MODE_REBOOT";
    public static final String MODE_LAUNCHER = "RECONNECT_MODE_LAUNCHER";

    private TextView mTitle, mHint;
    private View mProgress, mHelp, mHelpBtn, mBtnHint, mBtn;

    private ArrayList<InfoDevices> mDevices;

    private String mode;

    /**
     * Cleared after the first move to the main screen, so the HTTP and UDP paths navigate at most
     * once between them.
     */
    private boolean toMain = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vit_reconnect);
        initView();
        initData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels a pending MAC request once the screen stops.
        if (null != callMac) callMac.cancel();
    }

    private void initData() {
        mode = getIntent().getStringExtra(MODE_KEY);

        InfoDevices device = ToolSave.getInfoDevice(context);
        // Shutdown and reboot go straight to reconnecting. Only the remaining modes send a missing
        // saved device to the device list.
        if (TextUtils.equals(MODE_SHUTDOWN, mode)) {
            mTitle.setText(R.string.vit_shutdown);
            mProgress.setVisibility(View.GONE);
            mHint.setText(R.string.vit_shutdown_hint);
            reconnect(device);
        } else if (TextUtils.equals(MODE_REBOOT, mode)) {
            mTitle.setText(R.string.vit_rebooting);
            mProgress.setVisibility(View.VISIBLE);
            mHint.setText(R.string.vit_rebooting_hint);
            reconnect(device);
        } else { //MODE_LAUNCHER MODE_INTERRUPT
            if (null == device) {
                toDevicesActivity();
                return;
            }
            mTitle.setText(R.string.vit_reconnect_title);
            mProgress.setVisibility(View.VISIBLE);
            mHint.setText(R.string.vit_reconnect_hint);
            mHelp.setVisibility(View.VISIBLE);
            mHelpBtn.setVisibility(View.VISIBLE);
            mBtnHint.setVisibility(View.GONE);
            mBtn.setVisibility(View.GONE);
            reconnect(device);
        }
    }

    private void reconnect(InfoDevices device) {
        // Discovery restarts on every reconnect call, including each retry after an error.
        initUdp(device);
        AppMap param = new AppMap();
        param.put("network", "mac");
        callMac = Http.getInfo(param, false, new AppCallback<JsonNetwork>() {
            @Override
            public void onSuccess(JsonNetwork json) {
                InfoNetwork network = json.getNetwork();
                // Navigates only when the reported MAC equals the saved device's MAC. A mismatch
                // is ignored and no retry is scheduled. The HTTP path also marks the device with
                // setFromIp(true), which the UDP path does not do.
                if (null != network && TextUtils.equals(device.getMac(), network.getMac()) && toMain) {
                    device.setFromIp(true);
                    toMainActivity(device);
                    toMain = false;
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Any error, including an unreachable device, retries after 1000 ms without limit
                // until the screen is destroyed; each retry also starts UDP discovery again.
                new Handler().postDelayed(() -> {
                    if (!isDestroyed()) reconnect(device);
                }, 1000);
            }
        });
    }

    //将所有view 从 xml 中初始化出来
    private void initView() {
        mTitle = findViewById(R.id.title);
        mProgress = findViewById(R.id.vit_reconnect_progress);
        mHint = findViewById(R.id.vit_reconnect_hint);
        mHelp = findViewById(R.id.vit_reconnect_help_hint);
        mHelpBtn = findViewById(R.id.vit_reconnect_help_btn);
        mHelpBtn.setOnClickListener(v -> showGuideDialog());
        mBtnHint = findViewById(R.id.vit_reconnect_btn_hint);
        mBtn = findViewById(R.id.vit_reconnect_btn);
        mBtn.setOnClickListener(v -> toDevicesActivity());
    }

    private void initUdp(InfoDevices device) {
        String mac = (null == device ? null : device.getMac());
        queryDevices(mac, new UdpDevicesListener() {
            @Override
            public void receiveList(ArrayList<InfoDevices> list) {
                mDevices = list;
                // Shutdown and reboot keep their fixed layout. In other modes, an empty list shows
                // the help text and at least one found device shows the button for choosing a
                // device.
                if (!TextUtils.equals(MODE_SHUTDOWN, mode)
                        && !TextUtils.equals(MODE_REBOOT, mode)) {
                    if (list.size() > 0) {
                        mHelp.setVisibility(View.GONE);
                        mHelpBtn.setVisibility(View.GONE);
                        mBtnHint.setVisibility(View.VISIBLE);
                        mBtn.setVisibility(View.VISIBLE);
                    } else {
                        mHelp.setVisibility(View.VISIBLE);
                        mHelpBtn.setVisibility(View.VISIBLE);
                        mBtnHint.setVisibility(View.GONE);
                        mBtn.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void matchDevice(InfoDevices device) {
                // A UDP match makes the pending HTTP probe unnecessary, so it is cancelled.
                if (callMac != null) callMac.cancel();
                if (toMain) {
                    toMainActivity(device);
                    toMain = false;
                }
            }
        });
    }

    private void toDevicesActivity() {
        // Forgets the saved device and passes the latest discovery list, which is null if
        // discovery has not reported yet. It then sends ACTIVITY_FINISH_ACTION through the local
        // broadcast.
        ToolSave.removeInfoDevice();
        Intent intent = new Intent(context, VitDevicesActivity.class);
        intent.putExtra(KEY_DEVICES, mDevices);
        startActivity(intent);
        localBroadcast.sendBroadcast(new Intent(ACTIVITY_FINISH_ACTION));
    }
}
