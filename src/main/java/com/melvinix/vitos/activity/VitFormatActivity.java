package com.melvinix.vitos.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.melvinix.vitos.R;
import com.melvinix.vitos.http.Http;
import com.melvinix.vitos.http.callback.AppCallback;
import com.melvinix.vitos.info.InfoSataItem;
import com.melvinix.vitos.json.JsonManage;
import com.melvinix.vitos.json.JsonSdbAndDeviceName;

import retrofit2.Call;

/**
 * Formats the internal disk (sdb) after a confirmation and follows the formatting.
 */
public class VitFormatActivity extends VitHttpActivity {
    private final Handler handler = new Handler();
    private Runnable runnable;
    private Call<String> callData;
    private Call<String> callFormat;

    private TextView mModel, mSize, mStatus, mBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vit_format);
        showToolbarBack();

        mModel = findViewById(R.id.vit_format_model);
        mSize = findViewById(R.id.vit_format_size);
        mStatus = findViewById(R.id.vit_format_status);
        mBtn = findViewById(R.id.vit_format_btn);
        mBtn.setOnClickListener(v -> showFormatDialog());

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
        if (null != callFormat) callFormat.cancel();
    }

    private void initData() {
        handler.removeCallbacks(runnable);
        callData = Http.getSata(true, new AppCallback<JsonSdbAndDeviceName>() {
            @Override
            public void onSuccess(JsonSdbAndDeviceName response) {
                InfoSataItem sdb = response.getSdb();
                // A missing sdb reads as no disk (5).
                int status = null == sdb ? 5 : sdb.getStatus();
                mModel.setText(spannableString(R.string.vit_format_model, null == sdb ? "" : sdb.getModel()));
                mSize.setText(spannableString(R.string.vit_format_size, null == sdb ? "" : sdb.getSize()));

                // 0 usable, 2 formatting, 5 no disk, 6 preparing, anything else needs formatting.
                int text;
                switch (status) {
                    case 0:
                        text = R.string.vit_roon_ok;
                        break;
                    case 2:
                        text = R.string.vit_format_formatting;
                        break;
                    case 5:
                        text = R.string.vit_format_no_disk;
                        break;
                    case 6:
                        text = R.string.vit_format_preparing;
                        break;
                    default:
                        text = R.string.vit_minimserver_disk_format;
                        break;
                }
                mStatus.setText(spannableString(R.string.vit_format_status, text));
                mStatus.setTextColor(ContextCompat.getColor(context, 0 == status ? R.color.vitGray : R.color.colorRed));
                mBtn.setVisibility(0 == status || 5 == status || 6 == status ? View.GONE : View.VISIBLE);
                mBtn.setEnabled(2 != status);

                handler.postDelayed(runnable, (2 == status || 6 == status) ? 1000 : 60000);
            }

            // A failed refresh is tried again a second later.
            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                handler.postDelayed(runnable, 1000);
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

    private void showFormatDialog() {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.vitTran);
        window.setContentView(R.layout.dialog_vit_firmware_reboot);
        window.setGravity(Gravity.CENTER);

        ((TextView) window.findViewById(R.id.vit_dialog_firmware_reboot_title)).setText(R.string.vit_format_title);
        ((TextView) window.findViewById(R.id.vit_dialog_firmware_reboot_message)).setText(R.string.vit_format_sure);
        TextView cancel = window.findViewById(R.id.vit_dialog_firmware_reboot_cancel);
        cancel.setText(R.string.vit_roon_cancel);
        cancel.setOnClickListener(v -> dialog.cancel());
        TextView ok = window.findViewById(R.id.vit_dialog_firmware_reboot_ok);
        ok.setText(R.string.vit_format_btn);
        ok.setOnClickListener(v -> {
            dialog.cancel();
            httpFormat();
        });
    }

    private void httpFormat() {
        callFormat = Http.getInfo("storage_manage", "format", new AppCallback<JsonManage>() {
            @Override
            public void onStart() {
                super.onStart();
                mBtn.setEnabled(false);
            }

            @Override
            public void onSuccess(JsonManage response) {
                // The refresh shows the formatting and re-enables the button as the disk status
                // says.
                initData();
                int status = response.getStatus();
                if (0 != status) {
                    showErrorDialog(String.format(getString(R.string.vit_format_failed), status));
                }
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                mBtn.setEnabled(true);
            }
        });
    }
}
