/*
 * Device list screen that fills its list from devices handed over in the intent and then from UDP
 * query results. A background thread counts seconds since creation up to 10, and the count decides
 * whether an empty query result clears the list or keeps the devices already shown. Tapping a
 * device with state 1 calls resetIP and any other state calls toMainActivity. Changing the
 * language restarts the screen and passes along the current list.
 */
package com.melvinix.vitos.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvinix.vitos.R;
import com.melvinix.vitos.adapter.AdapterDevices;
import com.melvinix.vitos.info.InfoDevices;
import com.melvinix.vitos.listener.UdpDevicesListener;

import java.util.ArrayList;

public class VitDevicesActivity extends VitUdpActivity {

    private View emptyLayout;
    /**
     * Seconds since onCreate, at most 10; written by the counter thread and read by the query
     * callback.
     */
    private int elapsedSeconds;
    private AdapterDevices mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vit_devices);
        elapsedSeconds = 0;
        // counts the seconds since start, up to 10
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The thread stops after 10 increments; elapsedSeconds is not volatile, so the
                    // UI thread may see its value late.
                    while (elapsedSeconds < 10) {
                        elapsedSeconds++;
                        Thread.sleep(1000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        initView();
        initUdp();
    }

    // -----------------------------------------------------------------
    // Init View
    // -----------------------------------------------------------------
    private void initView() {
        emptyLayout = findViewById(R.id.vit_devices_empty);
        findViewById(R.id.vit_devices_empty_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGuideDialog();
            }
        });

        RecyclerView recycler = findViewById(R.id.vit_devices_recycler);
        mAdapter = new AdapterDevices((i, devices) -> {
            // State 1 is sent to resetIP; any other state goes to toMainActivity.
            if (1 == devices.getState()) {
                resetIP(devices);
            } else {
                toMainActivity(devices);
            }
        });
        recycler.setLayoutManager(new LinearLayoutManager(context));
        recycler.setAdapter(mAdapter);
        // A list handed over by an earlier instance (see the language restart below) is shown at
        // once and the empty view is hidden; without one the layout's own visibility stays.
        ArrayList<InfoDevices> data = getIntent().getParcelableArrayListExtra(KEY_DEVICES);
        if (null != data) {
            mAdapter.setData(data);
            emptyLayout.setVisibility(View.INVISIBLE);
        }

        // Passing a listener means no broadcast is sent; this screen restarts itself and carries
        // over the current list, so it does not wait for a new query.
        initLanguage(() -> {
            Intent intent = new Intent(context, VitDevicesActivity.class);
            intent.putExtra(KEY_DEVICES, mAdapter.getData());
            startActivity(intent);
            finish();
        });
    }

    // -----------------------------------------------------------------
    // Init Udp
    // -----------------------------------------------------------------
    private void initUdp() {
        queryDevices(null, new UdpDevicesListener() {
            @Override
            public void receiveList(ArrayList<InfoDevices> data) {
                // An empty result in the first 6 seconds keeps a non-empty list. Example: at 3
                // seconds with 2 devices shown, the 2 stay; at 6 seconds or later the list is
                // cleared and the empty view is shown.
                if (data.isEmpty()) {
                    if (elapsedSeconds >= 6 || mAdapter.getData().isEmpty()) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        mAdapter.setData(data);
                    } else {
                        emptyLayout.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // A non-empty result always replaces the list.
                    emptyLayout.setVisibility(View.INVISIBLE);
                    mAdapter.setData(data);
                }
            }

            @Override
            public void matchDevice(final InfoDevices devices) {
            }
        });
    }
}
