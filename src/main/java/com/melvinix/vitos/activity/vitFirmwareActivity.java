package com.melvinix.vitos.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melvinix.vitos.R;
import com.melvinix.vitos.http.Http;
import com.melvinix.vitos.http.callback.AppCallback;
import com.melvinix.vitos.info.InfoFirmware;
import com.melvinix.vitos.json.JsonFirmware;
import com.melvinix.vitos.json.JsonManage;
import com.melvinix.vitos.tools.ToolLanguage;

import java.net.HttpURLConnection;

import retrofit2.Call;

/**
 * Firmware of the device: versions and release notes, starting an update and the reboot that
 * finishes it.
 */
public class vitFirmwareActivity extends VitHttpActivity {
    private final Handler handler = new Handler();
    private Runnable runnable;
    private Call<String> callData;
    private Call<String> callUpdate;
    private Call<String> callReboot;

    private View mNewLayout;
    private TextView mModel, mCurrent, mNew, mSize, mMessage, mStatus, mAnomaly, mBtn;
    private String deviceModel, deviceName;
    private int mFirmwareStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vit_firmware);
        showToolbarBack();
        deviceModel = getIntent().getStringExtra("deviceModel");
        initView();
        runnable = () -> {
            if (isActive) initData();
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        initData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (null != callData) callData.cancel();
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != callUpdate) callUpdate.cancel();
        if (null != callReboot) callReboot.cancel();
    }

    private void initData() {
        handler.removeCallbacks(runnable);
        callData = Http.getFirmware(1, new AppCallback<JsonFirmware>() {
            @Override
            public void onSuccess(JsonFirmware json) {
                mFirmwareStatus = json.getStatus();
                deviceName = TextUtils.isEmpty(json.getDevice_name()) ? json.getModel(deviceModel) : json.getDevice_name();
                mModel.setText(spannableString(R.string.vit_firmware_model, json.getModel(deviceModel)));
                mCurrent.setText(spannableString(R.string.vit_firmware_current, json.getVersions_local()));

                InfoFirmware info = json.getVersion_info();
                if (null != info) {
                    mNew.setText(spannableString(R.string.vit_firmware_new, info.getThunder_version()));
                    mSize.setText(spannableString(R.string.vit_firmware_size, info.getSize()));
                    mMessage.setText(getMessage(info));
                    mNewLayout.setVisibility(View.VISIBLE);
                } else {
                    mNewLayout.setVisibility(View.GONE);
                }

                String anomaly = json.getAnomaly_info();
                mAnomaly.setText(anomaly);
                mAnomaly.setVisibility(1 == mFirmwareStatus && !TextUtils.isEmpty(anomaly) ? View.VISIBLE : View.GONE);

                // 1 update available, 2 and 3 updating, 4 installed and waiting for a reboot.
                int statusText;
                switch (mFirmwareStatus) {
                    case 1:
                        statusText = R.string.vit_firmware_status1;
                        mBtn.setText(R.string.vit_firmware_update);
                        break;
                    case 2:
                        statusText = R.string.vit_firmware_status2;
                        break;
                    case 3:
                        statusText = R.string.vit_firmware_status3;
                        break;
                    case 4:
                        statusText = R.string.vit_firmware_status4;
                        mBtn.setText(R.string.vit_firmware_reboot);
                        break;
                    default:
                        statusText = R.string.vit_firmware_status0;
                        break;
                }
                mStatus.setText(spannableString(R.string.vit_format_status, statusText));
                mBtn.setVisibility(1 == mFirmwareStatus || 4 == mFirmwareStatus ? View.VISIBLE : View.GONE);

                handler.postDelayed(runnable, (2 == mFirmwareStatus || 3 == mFirmwareStatus) ? 1000 : 60000);
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                handler.postDelayed(runnable, 60000);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (null == progress) {
                    progress = findViewById(R.id.vit_progress);
                    progress.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Release notes in the app's language, English when the device has none in it.
     */
    private String getMessage(InfoFirmware info) {
        String message;
        switch (ToolLanguage.getLanguageCheck(context)) {
            case 1:
                message = info.getMessage_de();
                break;
            case 2:
                message = info.getMessage_zh_tw();
                break;
            case 3:
                message = info.getMessage_zh_cn();
                break;
            case 4:
                message = info.getMessage_ja();
                break;
            case 5:
                message = info.getMessage_fr();
                break;
            case 6:
                message = info.getMessage_it();
                break;
            default:
                message = null;
                break;
        }
        return TextUtils.isEmpty(message) ? info.getMessage_en() : message;
    }

    private void initView() {
        mModel = findViewById(R.id.vit_firmware_model);
        mCurrent = findViewById(R.id.vit_firmware_current);
        mNewLayout = findViewById(R.id.vit_firmware_new_layout);
        mNew = findViewById(R.id.vit_firmware_new);
        mSize = findViewById(R.id.vit_firmware_size);
        mMessage = findViewById(R.id.vit_firmware_message);
        mStatus = findViewById(R.id.vit_firmware_status);
        mAnomaly = findViewById(R.id.vit_firmware_anomaly);
        mBtn = findViewById(R.id.vit_firmware_btn);
        mBtn.setOnClickListener(v -> {
            if (4 == mFirmwareStatus) {
                showRebootDialog();
            } else {
                httpUpdate();
            }
        });
    }

    private void httpUpdate() {
        callUpdate = Http.getInfo("manage", "firmware_update", new AppCallback<JsonManage>() {
            @Override
            public void onStart() {
                super.onStart();
                mBtn.setEnabled(false);
            }

            @Override
            public void onSuccess(JsonManage json) {
                int status = json.getStatus();
                if (0 == status) {
                    initData();
                } else {
                    showErrorDialog(String.format(getString(R.string.vit_firmware_update_failed), status));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mBtn.setEnabled(true);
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
        dialogText.setText(String.format(getString(R.string.vit_firmware_reboot_sure), deviceName));

        window.findViewById(R.id.vit_dialog_firmware_reboot_cancel).setOnClickListener(v -> dialog.cancel());

        window.findViewById(R.id.vit_dialog_firmware_reboot_ok).setOnClickListener(v -> {
            dialog.cancel();
            httpReboot();
        });
    }

    private void httpReboot() {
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
                // The device may drop the connection while restarting, as in Settings.
                if (2018 == code || HttpURLConnection.HTTP_NOT_FOUND == code || HttpURLConnection.HTTP_UNAVAILABLE == code) {
                    rebootSuccess();
                } else super.onError(code, msg);
            }

            private void rebootSuccess() {
                Intent intent = new Intent(context, VitReconnectActivity.class);
                intent.putExtra(VitReconnectActivity.MODE_KEY, VitReconnectActivity.MODE_REBOOT);
                startActivity(intent);
                finish();
            }
        });
    }
}
