/*
 * Shows the settings screen for the saved device and, for a device that is neither remote nor pi,
 * keeps two status polls running while the activity is started. onCreate reads the saved device
 * (finishing if there is none), sets up rows in initView and builds two runnables that re-run the
 * sata and firmware queries only while isActive. onStart starts both queries, and each callback
 * re-posts its runnable on the shared handler after 1 s or 60 s. onStop cancels every pending call
 * and queued runnable. The manage button sends shutdown or reboot requests whose success opens the
 * reconnect screen, and the language picker saves a choice and finishes with RESULT_OK.
 */
package com.melvinix.vitos.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvinix.vitos.R;
import com.melvinix.vitos.VitApplication;
import com.melvinix.vitos.adapter.AdapterSettingsLanguage;
import com.melvinix.vitos.http.Http;
import com.melvinix.vitos.http.callback.AppCallback;
import com.melvinix.vitos.info.InfoDevices;
import com.melvinix.vitos.info.InfoSataItem;
import com.melvinix.vitos.json.JsonFirmware;
import com.melvinix.vitos.json.JsonManage;
import com.melvinix.vitos.json.JsonSdbAndDeviceName;
import com.melvinix.vitos.tools.ToolLanguage;
import com.melvinix.vitos.tools.ToolSave;

import java.net.HttpURLConnection;

import retrofit2.Call;

@SuppressWarnings({"FieldCanBeLocal", "SameParameterValue"})
public class VitSettingsActivity extends VitHttpActivity {
    // Shared by both polling loops; it is created while the activity is constructed, so its
    // runnables run on that thread's looper.
    private final Handler handler = new Handler();
    // These four calls are kept only so onStop can cancel whichever requests are still in flight.
    private Call<String> callSata;
    private Call<String> callFirmware;
    private Call<String> callShutdown;
    private Call<String> callReboot;
    private View firmwareLine, firmware;
    private View formatLine, format;
    // Both are copied from the saved device; if either is true, onStart skips polling and initView
    // changes the title and progress handling.
    private boolean remote, pi;
    private TextView mTextTitle, mRebootText;
    // Taken from the launching intent and only passed on to the firmware screen, so it is null
    // when the extra is absent.
    private String deviceModel;
    // Built in onCreate; the isActive check stops a delayed post that fires after the screen goes
    // inactive from issuing another request.
    private Runnable runnableSata, runnableFirmware;
    // Looked up lazily and hidden once, either by initView for remote or pi devices or by the
    // first finished sata request.
    private View progress, mRebootHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vit_settings);
        showToolbarBack();

        // Every later step reads fields of the saved device, so the screen closes immediately when
        // none is stored.
        InfoDevices devices = ToolSave.getInfoDevice(context);
        if (devices == null) {
            finish();
            return;
        }

        // These must be set before initView, because initView branches on them.
        remote = devices.isRemote();
        pi = devices.isPi();
        deviceModel = getIntent().getStringExtra("deviceModel");

        initView(devices);

        runnableSata = () -> {
            if (isActive) {
                initDataSata();
            }
        };
        runnableFirmware = () -> {
            if (isActive) {
                initDataFirmware();
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Remote and pi devices get no polling, so the rows keep the state initView gave them.
        if (remote || pi) {
        } else {
            initData();
        }
    }

    @Override
    protected void onStop() {
        // Each callback re-posts its own runnable, so the loops only stop once both the calls and
        // the queued runnables are removed; onStart then restarts them through initData.
        super.onStop();
        if (null != callSata) callSata.cancel();
        if (null != callFirmware) callFirmware.cancel();
        if (null != callShutdown) callShutdown.cancel();
        if (null != callReboot) callReboot.cancel();
        handler.removeCallbacks(runnableSata);
        handler.removeCallbacks(runnableFirmware);
    }

    //<editor-fold desc="============Data============">
    private void initData() {
        initDataSata();
        initDataFirmware();
    }

    private void initDataSata() {
        // Removing the queued runnable first keeps at most one pending timer per loop, for example
        // when onStart runs while a 60 s post is still waiting.
        handler.removeCallbacks(runnableSata);
        callSata = Http.getSata(false, new AppCallback<JsonSdbAndDeviceName>() {
            @Override
            public void onSuccess(JsonSdbAndDeviceName json) {
                String stringName = json.getDevice_name();
                // The title falls back to "VitOS device" when the name is null or empty; the
                // manage dialogs later format this title into their messages.
                mTextTitle.setText(TextUtils.isEmpty(stringName) ? "VitOS device" : stringName);

                InfoSataItem sdb = json.getSdb();
                // No sdb, or sdb status 0 or 6, hides the format row and polls again after 60 s.
                // Any other status shows the row and polls every second; for example, status 2
                // gives a visible row and the next query 1000 ms later.
                if (sdb == null || 0 == sdb.getStatus() || 6 == sdb.getStatus()) {
                    formatLine.setVisibility(View.GONE);
                    format.setVisibility(View.GONE);
                    handler.postDelayed(runnableSata, 60000);
                } else {
                    formatLine.setVisibility(View.VISIBLE);
                    format.setVisibility(View.VISIBLE);
                    handler.postDelayed(runnableSata, 1000);
                }
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                // A failed sata query is retried after 1 s.
                handler.postDelayed(runnableSata, 1000);
            }

            @Override
            public void onFinish() {
                // Because progress is non-null after the first finish, only the first completed
                // request looks the view up and hides it.
                if (null == progress) {
                    progress = findViewById(R.id.vit_progress);
                    progress.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initDataFirmware() {
        handler.removeCallbacks(runnableFirmware);
        callFirmware = Http.getFirmware(0, new AppCallback<JsonFirmware>() {
            @Override
            public void onSuccess(JsonFirmware json) {
                int status = json.getStatus();
                // Status 4 swaps the reboot row label for the firmware text and shows the hint;
                // every other status restores the default label.
                if (4 == status) {
                    mRebootText.setText(R.string.vit_settings_manage_firmware);
                    mRebootHint.setVisibility(View.VISIBLE);
                } else {
                    mRebootText.setText(R.string.vit_settings_manage);
                    mRebootHint.setVisibility(View.GONE);
                }

                // Statuses 1, 2 and 3 show the firmware row and poll every second; any other
                // status hides it and waits 60 s.
                if (1 == status || 2 == status || 3 == status) {
                    firmwareLine.setVisibility(View.VISIBLE);
                    firmware.setVisibility(View.VISIBLE);
                    handler.postDelayed(runnableFirmware, 1000);
                } else {
                    firmwareLine.setVisibility(View.GONE);
                    firmware.setVisibility(View.GONE);
                    handler.postDelayed(runnableFirmware, 60000);
                }
            }

            @Override
            public void onError(int code, String msg) {
                // On error the rows are reset to their default state and the query is retried
                // after 1 s.
                firmwareLine.setVisibility(View.GONE);
                firmware.setVisibility(View.GONE);
                mRebootText.setText(R.string.vit_settings_manage);
                mRebootHint.setVisibility(View.GONE);
                handler.postDelayed(runnableFirmware, 1000);
            }
        });
    }
    //</editor-fold>

    //<editor-fold desc="============UI============">
    private void initView(InfoDevices devices) {
        mTextTitle = findViewById(R.id.vit_settings_title);

        // The UAC row is revealed only when dac_show is above 1; for values of 0 or 1 it keeps its
        // layout default.
        int show = devices.getDac_show();
        if (show > 1) {
            findViewById(R.id.vit_settings_uac_line).setVisibility(View.VISIBLE);
            findViewById(R.id.vit_settings_uac_layout).setVisibility(View.VISIBLE);
        }

        if (devices.isDate()) {
            findViewById(R.id.vit_settings_time_line).setVisibility(View.VISIBLE);
            findViewById(R.id.vit_settings_time_layout).setVisibility(View.VISIBLE);
        }

        // These views are stored here because the polling callbacks update them, so initView must
        // run before any query starts.
        firmwareLine = findViewById(R.id.vit_settings_firmware_line);
        firmware = findViewById(R.id.vit_settings_firmware_layout);
        formatLine = findViewById(R.id.vit_settings_format_line);
        format = findViewById(R.id.vit_settings_format_layout);
        mRebootText = findViewById(R.id.vit_settings_reboot);
        mRebootHint = findViewById(R.id.vit_settings_reboot_hint);
        // No sata callback runs for remote or pi devices, so progress is hidden here instead.
        // Remote devices also lose the layout0 block, while pi devices take their title from the
        // saved name and get the reboot-only label.
        if (remote || pi) {
            if (null == progress) {
                progress = findViewById(R.id.vit_progress);
                progress.setVisibility(View.GONE);
            }
            if (remote) {
                findViewById(R.id.vit_settings_layout0).setVisibility(View.GONE);
            } else {
                String name = devices.getName();
                mTextTitle.setText(TextUtils.isEmpty(name) ? "VitOS device" : name);
                mRebootText.setText(R.string.vit_manage_reboot);
            }
        }
    }

    public void btnUac(View view) {
        startActivity(new Intent(context, VitUacActivity.class));
    }

    public void btnNetwork(View view) {
        startActivity(new Intent(context, vitNetworkActivity.class));
    }

    public void btnDate(View view) {
        startActivity(new Intent(context, VitTimeActivity.class));
    }

    public void btnFirmware(View view) {
        Intent intent = new Intent(context, vitFirmwareActivity.class);
        intent.putExtra("deviceModel", deviceModel);
        startActivity(intent);
    }

    public void btnFormat(View view) {
        startActivity(new Intent(context, VitFormatActivity.class));
    }

    // A pi device gets a reboot-only confirmation; every other device gets a dialog offering
    // shutdown, reboot and cancel.
    public void btnManage(View view) {
        if (pi) {
            showRebootDialog();
            return;
        }

        AlertDialog dialog = new AlertDialog.Builder(context).create();
        // show() runs before setContentView, because AlertDialog installs its own layout when
        // first shown and would otherwise replace the custom content.
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.vitTran);
        window.setContentView(R.layout.dialog_vit_settings_manage);
        window.setGravity(Gravity.CENTER);

        TextView dialogText = window.findViewById(R.id.vit_manage_message);
        // The message embeds whatever title is currently displayed, either the polled device name
        // or the fallback.
        dialogText.setText(String.format(getString(R.string.vit_manage_hint), mTextTitle.getText()));

        window.findViewById(R.id.vit_manage_shutdown).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request is sent, so it is gone whatever the result.
                dialog.cancel();
                httpShutdown();
            }
        });

        window.findViewById(R.id.vit_manage_reboot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                httpReboot();
            }
        });

        window.findViewById(R.id.vit_manage_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    private void showRebootDialog() {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.vitTran);
        window.setContentView(R.layout.dialog_vit_firmware_reboot);
        window.setGravity(Gravity.CENTER);

        TextView dialogText = window.findViewById(R.id.vit_dialog_firmware_reboot_message);
        dialogText.setText(String.format(getString(R.string.vit_firmware_reboot_sure), mTextTitle.getText()));

        window.findViewById(R.id.vit_dialog_firmware_reboot_cancel).setOnClickListener(v -> dialog.cancel());

        window.findViewById(R.id.vit_dialog_firmware_reboot_ok).setOnClickListener(v -> {
            dialog.cancel();
            httpReboot();
        });
    }

    private void httpShutdown() {
        callShutdown = Http.getInfo("manage", "shutdown", new AppCallback<JsonManage>() {
            @Override
            public void onSuccess(JsonManage json) {
                int status = json.getStatus();
                // Status 0 counts as success, and status 3 with message "300" gets its own failure
                // text. Any other status is formatted into the generic message; for example,
                // status 5 fills the placeholder in vit_shutdown_failed with 5.
                if (0 == status) {
                    shutdownSuccess();
                } else if (3 == status && TextUtils.equals("300", json.getMessage())) {
                    showErrorDialog(getString(R.string.vit_shutdown_failed3));
                } else {
                    showErrorDialog(String.format(getString(R.string.vit_shutdown_failed), status));
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Error codes 2018, 404 and 503 are handled as a completed shutdown, the same as
                // status 0; all other codes go to the base handler.
                if (2018 == code || HttpURLConnection.HTTP_NOT_FOUND == code || HttpURLConnection.HTTP_UNAVAILABLE == code) {
                    shutdownSuccess();
                } else super.onError(code, msg);
            }

            private void shutdownSuccess() {
                // The saved device is cleared before the reconnect screen opens in shutdown mode,
                // and this screen then finishes.
                ToolSave.removeInfoDevice();
                Intent intent = new Intent(context, VitReconnectActivity.class);
                intent.putExtra(VitReconnectActivity.MODE_KEY, VitReconnectActivity.MODE_SHUTDOWN);
                startActivity(intent);
                finish();
            }
        });
    }

    protected void httpReboot() {
        callReboot = Http.getInfo("manage", "reboot", new AppCallback<JsonManage>() {
            @Override
            public void onSuccess(JsonManage json) {
                int status = json.getStatus();
                if (0 == status) {
                    rebootSuccess();
                } else if (3 == status && TextUtils.equals("300", json.getMessage())) {
                    showErrorDialog(getString(R.string.vit_reboot_failed3));
                } else {
                    showErrorDialog(String.format(getString(R.string.vit_reboot_failed), status));
                }
            }

            @Override
            public void onError(int code, String msg) {
                // This mirrors the shutdown handling: codes 2018, 404 and 503 count as a completed
                // reboot.
                if (2018 == code || HttpURLConnection.HTTP_NOT_FOUND == code || HttpURLConnection.HTTP_UNAVAILABLE == code) {
                    rebootSuccess();
                } else super.onError(code, msg);
            }

            private void rebootSuccess() {
                // Unlike shutdownSuccess, this keeps the saved device.
                Intent intent = new Intent(context, VitReconnectActivity.class);
                intent.putExtra(VitReconnectActivity.MODE_KEY, VitReconnectActivity.MODE_REBOOT);
                startActivity(intent);
                finish();
            }
        });
    }

    public void btnOther(View view) {
        // Clears the saved device before opening the device list, then sends
        // ACTIVITY_FINISH_ACTION over the local broadcaster.
        ToolSave.removeInfoDevice();
        startActivity(new Intent(context, VitDevicesActivity.class));
        localBroadcast.sendBroadcast(new Intent(ACTIVITY_FINISH_ACTION));
    }

    public void btnLanguage(View view) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setContentView(R.layout.dialog_vit_settings_language);
        window.setGravity(Gravity.CENTER);
        RecyclerView recycler = window.findViewById(R.id.vit_settings_language_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(context));
        int checkIndex = ToolLanguage.getLanguageCheck(context);
        // A result of -1 from getLanguageCheck is mapped to row 0, so the adapter always receives
        // a valid checked index.
        if (-1 == checkIndex) checkIndex = 0;
        String[] languages = getResources().getStringArray(R.array.language_list);
        // A final copy is needed because checkIndex is reassigned above and the lambda can only
        // capture effectively final values.
        int finalCheckIndex = checkIndex;
        AdapterSettingsLanguage adapterLanguage = new AdapterSettingsLanguage(languages, checkIndex, (index, name) -> {
            dialog.cancel();
            // Picking the language that is already checked only closes the dialog.
            if (index == finalCheckIndex) return;
            // A new choice sets both application flags, saves the index and returns RESULT_OK. The
            // activity then finishes with no animation, using overrideActivityTransition on API 34
            // and above and overridePendingTransition below that.
            VitApplication.setIsLanguageChange(true);
            VitApplication.setIsLanguageChange2(true);
            ToolLanguage.saveLanguageCheck(context, index);
            setResult(RESULT_OK);
            finish();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                overrideActivityTransition(OVERRIDE_TRANSITION_CLOSE, 0, 0);
            } else {
                overridePendingTransition(0, 0);
            }
        });
        recycler.setAdapter(adapterLanguage);
    }

    public void btnAbout(View view) {
        startActivity(new Intent(context, VitAboutActivity.class));
    }
    //</editor-fold>
}
