/*
 * Runs a chained license check for the main screen and shows a dialog that cannot be cancelled
 * when the license is missing, failing or in trial. licenseStartByMain leads to licenseStart,
 * which asks the device for its license status. If that request fails or returns a nonzero code,
 * licenseInfo reads the full device info, licenseRequest applies to the license server, and a
 * granted key is then checked by licenseVerify. All steps share mLicenseCall, which is cancelled
 * before a new status check and in onDestroy, and licenseTimeTmp, the trial expiry that onResume
 * uses to run the check again. Expiry times are kept through ToolSave, capped at 30 days, and are
 * reset to 0 whenever a non-trial error is shown.
 */
package com.melvinix.vitos.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.melvinix.vitos.R;
import com.melvinix.vitos.VitApplication;
import com.melvinix.vitos.http.Http;
import com.melvinix.vitos.http.callback.AppCallback;
import com.melvinix.vitos.http.callback.AppCallback2;
import com.melvinix.vitos.info.InfoDevices;
import com.melvinix.vitos.json.JsonDevice;
import com.melvinix.vitos.json.JsonLicense;
import com.melvinix.vitos.json.JsonLicenseRequest;
import com.melvinix.vitos.json.JsonLicenseResponse;
import com.melvinix.vitos.json.JsonLicenseVerify;
import com.melvinix.vitos.tools.L;
import com.melvinix.vitos.tools.Tool;
import com.melvinix.vitos.tools.ToolSave;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;

/**
 * Abstract base: nothing is checked until a subclass calls licenseStartByMain.
 */
public abstract class MainLicenseActivity extends VitAudioActivity {

    /**
     * 是否是第一次显示
     */
    private boolean isFirst = true;
    /**
     * license提示对话框
     */
    private Dialog mLicenseDialog;
    /**
     * Holds the current step of the chain; each step overwrites it, so licenseDevice and onDestroy
     * cancel whichever request is still current.
     */
    private Call<String> mLicenseCall;
    /**
     * 试用license的临时过期时间（时间戳的尾数是 000 ）
     */
    private long licenseTimeTmp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 临时过期时间已到时，回到画面后重新验证license
     */
    @Override
    protected void onResume() {
        super.onResume();
        // A new check runs only if a trial expiry was recorded in this session and has passed; a
        // licenseTmp value of 0 means no trial was seen, so nothing happens.
        if (0 != licenseTimeTmp && licenseTimeExpire(licenseTimeTmp)) {
            // A pending language-change flag is consumed here instead of checking again, the same
            // way as in licenseStartByMain.
            if (VitApplication.isIsLanguageChange()) {
                VitApplication.setIsLanguageChange(false);
                return;
            }
            // The saved time must also have passed, so a later expiry stored by licenseVerify
            // keeps the dialog from returning; a dialog already showing is not opened a second
            // time.
            if (licenseTimeExpire(ToolSave.getLicenseTime())) {
                if (null == mLicenseDialog || !mLicenseDialog.isShowing()) {
                    licenseStart();
                }
            }
        }
    }

    /**
     * license验证的总入口
     */
    public void licenseStartByMain() {
        // Only the first call can start the check, even when that first call then returns early
        // because of a language change.
        if (!isFirst) {
            return;
        }
        isFirst = false;

        /*判断一次语言切换*/
        if (VitApplication.isIsLanguageChange()) {
            VitApplication.setIsLanguageChange(false);
            return;
        }

        licenseStart();
    }

    /**
     * license验证的准备
     */
    private void licenseStart() {
        // Clearing the trial expiry first means onResume won't start a check again until a later
        // step records a new one.
        licenseTimeTmp = 0;
        licenseDevice();
    }

    /**
     * 第一个license检查：获取设备端的license相关信息
     */
    private void licenseDevice() {

        // Cancels the previous request before a new status check starts.
        if (null != mLicenseCall) mLicenseCall.cancel();
        mLicenseCall = Http.getInfoLong("license/status.cgi", new AppCallback<JsonLicenseResponse>() {
            // 请求成功
            @Override
            public void onSuccess(JsonLicenseResponse obj) {
                // 成功
                if (0 == obj.getCode()) {

                    String serialNumber = null;
                    String macAddress = null;
                    JsonLicenseResponse.Data device = obj.getDevice();
                    if (null != device) {
                        serialNumber = device.getSerial_number();
                        macAddress = device.getMac_address();
                    }
                    JsonLicenseResponse.Status status = obj.getStatus();
                    if (null == status) {
                        licenseError(20080, "status info is empty.", serialNumber, macAddress);
                        return;
                    }
                    int code = status.getCode();
                    // Status 0 with device data is a pass and shows nothing. Status 20025 is a
                    // trial: its expiry goes into licenseTimeTmp for onResume and is shown as the
                    // days left.
                    if (0 == code || 20025 == code) {
                        if (null == device) {
                            licenseError(20081, "data info is empty.", serialNumber, macAddress);
                        } else {
                            // licenseTime turns the seconds string into milliseconds, e.g. "123"
                            // becomes 123000.
                            long expiry_time = licenseTime(device.getExpiry_timestamp());
                            if (20025 == code) {
                                licenseTimeTmp = expiry_time;
                                licenseError(20025, expiry_time + "", true, serialNumber, macAddress);
                            }
                        }
                    } else {
                        String message = status.getMessage();
                        if (TextUtils.isEmpty(message)) message = status.getError();
                        // Status 20021 is passed as a trial case. The dialog then sends an empty
                        // mail message, closing it doesn't leave the screen, and the saved time is
                        // not reset.
                        licenseError(code, message, 20021 == code, serialNumber, macAddress);
                    }
                }
                // 失败
                else {
                    licenseInfo();
                }
            }

            // 请求失败
            @Override
            public void onError(int code, String message) {
                licenseInfo();
            }
        });

    }

    /**
     * 第二个license检查：获取设备端的所有信息
     */
    private void licenseInfo() {

        // Reached only from licenseDevice callbacks, after the status request has already
        // finished.
        mLicenseCall = Http.getInfoLong("device", "all", new AppCallback<JsonDevice>() {
            // 请求成功
            @Override
            public void onSuccess(JsonDevice jsonDevice) {

                // The version defaults to "1.0" if package info can't be read; it is sent inside
                // the apply request.
                String version = "1.0";
                try {
                    String packageName = context.getPackageName();
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                    version = packageInfo.versionName;
                } catch (Exception ignored) {
                }

                String license = new JsonLicenseRequest(jsonDevice, version).getJsonStr();
                // Serial and MAC read from the device travel with the chain so the dialog can show
                // them if the server reply lacks them.
                licenseRequest(license, jsonDevice.getSerial_number(), jsonDevice.getNetwork().getMac());
            }

            // 请求失败
            @Override
            public void onError(int code, String message) {
                // A failed device query goes to licenseDisconnect, which decides from the saved
                // expiry whether to show anything.
                licenseDisconnect(code, message, null, null);
            }
        });

    }

    /**
     * 向服务器申请license
     */
    private void licenseRequest(String requestStr, String serial, String mac) {

        mLicenseCall = Http.postInfo(JsonLicense.getUrlBase(), "vitos/v1/license/apply", requestStr, new AppCallback2<JsonLicenseResponse>() {
            // 请求成功
            @Override
            public void onSuccess(JsonLicenseResponse obj) {

                // The server's licensed-device identity, when present, takes the place of the
                // values passed in.
                String serialNumber = serial;
                String macAddress = mac;
                JsonLicenseResponse.Data data = obj.getData();
                if (null != data) {
                    JsonLicenseRequest licensed_device_info = data.getLicensed_device();
                    if (licensed_device_info != null) {
                        serialNumber = licensed_device_info.getSerial_number();
                        macAddress = licensed_device_info.getMac_address();
                    }
                }

                JsonLicenseResponse.Status status = obj.getStatus();
                if (null == status) {
                    licenseError(20090, "status info is empty.", serialNumber, macAddress);
                    return;
                }

                int code = status.getCode();
                // 200 is a granted license that must still be verified. 20003 is a trial: its
                // expiry is saved as a capped trial time and shown as days left, and no verify
                // step follows.
                if (200 == code || 20003 == code) {
                    if (null == data) {
                        String errorMessage = "data info is empty.";
                        licenseError(20091, errorMessage, serialNumber, macAddress);
                    } else {
                        if (20003 == code) {
                            long expiry_time = licenseTime(data.getExpiry_timestamp());
                            licenseTimeTmp = expiry_time;
                            licenseTimeSave(expiry_time, true);
                            licenseError(20003, expiry_time + "", true, serialNumber, macAddress);
                        } else {
                            String license_key = data.getLicense_key();
                            if (TextUtils.isEmpty(license_key)) {
                                licenseError(20093, "license key is empty.", serialNumber, macAddress);
                            } else {
                                JsonLicenseRequest jsonLicense = data.getLicensed_device();
                                if (null == jsonLicense) {
                                    licenseError(20094, "license info is empty.", serialNumber, macAddress);
                                } else {
                                    // The server's device record and key are wrapped into the body
                                    // for the validate call.
                                    String jsonStr = new JsonLicenseVerify(jsonLicense, license_key).getJsonStr();
                                    licenseVerify(jsonStr, serialNumber, macAddress);
                                }
                            }
                        }
                    }
                } else {
                    // Other status codes show the server's message, or its error field if the
                    // message is empty, as a non-trial error, which also resets the saved time.
                    String message = status.getMessage();
                    if (TextUtils.isEmpty(message)) message = status.getError();
                    licenseError(code, message, serialNumber, macAddress);
                }
            }

            // 请求失败
            @Override
            public void onError(int code, String message) {
                licenseDisconnect(code, message, serial, mac);
            }
        });

    }

    /**
     * 向服务器验证license是否有效
     */
    private void licenseVerify(String requestStr, String serial, String mac) {

        mLicenseCall = Http.postInfo(JsonLicense.getUrlBase(), "vitos/v1/license/validate", requestStr, new AppCallback2<JsonLicenseResponse>() {

            // 请求成功
            @Override
            public void onSuccess(JsonLicenseResponse obj) {

                String serialNumber = serial;
                String macAddress = mac;
                JsonLicenseResponse.Data data = obj.getData();
                if (null != data) {
                    JsonLicenseRequest licensed_device_info = data.getLicensed_device();
                    if (licensed_device_info != null) {
                        serialNumber = licensed_device_info.getSerial_number();
                        macAddress = licensed_device_info.getMac_address();
                    }
                }
                JsonLicenseResponse.Status status = obj.getStatus();
                if (null == status) {
                    licenseError(20095, "status info is empty.", serialNumber, macAddress);
                    return;
                }

                int code = status.getCode();
                // Verify 200 saves the expiry as a full license and shows no dialog. 20003 shows
                // the trial dialog first and then saves the expiry as a trial; the isTry flag
                // keeps licenseError from resetting it.
                if (200 == code || 20003 == code) {
                    if (null == data) {
                        licenseError(20096, "data info is empty.", serialNumber, macAddress);
                    } else {
                        long expiry_time = licenseTime(data.getExpiry_timestamp());
                        if (20003 == code) {
                            licenseError(20003, expiry_time + "", true, serialNumber, macAddress);
                            licenseTimeSave(expiry_time, true);
                        } else {
                            licenseTimeSave(expiry_time, false);
                        }
                    }
                } else {
                    String message = status.getMessage();
                    if (TextUtils.isEmpty(message)) message = status.getError();
                    licenseError(code, message, serialNumber, macAddress);
                }
            }

            // 请求失败
            @Override
            public void onError(int code, String message) {
                licenseDisconnect(code, message, serial, mac);
            }
        });

    }

    /**
     * license时间保存及处理（最长保存30天）
     *
     * @param expiry_time license过期时间
     * @param isTry       是否是免费试用的license验证
     */
    private void licenseTimeSave(long expiry_time, boolean isTry) {
        // Example: with an expiry 40 days ahead, validTime is now plus 30 days (2,592,000,000 ms).
        // An expiry already past saves 0, which licenseTimeExpire counts as expired.
        long validTime;
        long nowTime = System.currentTimeMillis();
        if (expiry_time > nowTime) {
            long oneMonth = 30 * 24 * 60 * 60 * 1000L;
            long maxTime = nowTime + oneMonth;
            validTime = Math.min(expiry_time, maxTime);
        } else {
            validTime = 0;
        }
        L.d("===license is valid===" + expiry_time + "   " + validTime);
        ToolSave.setLicenseTime(validTime, isTry);
    }

    /**
     * 服务器返回的时间戳拼000，转long值
     */
    private long licenseTime(String expiry_timestamp) {
        // Server timestamps are in seconds, and appending "000" makes them milliseconds. Empty or
        // non-numeric input returns 0, which counts as already expired.
        try {
            if (!TextUtils.isEmpty(expiry_timestamp)) {
                return Long.parseLong(expiry_timestamp + "000");
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * 当前时间是否已超过license有效时间
     */
    private boolean licenseTimeExpire(long expiry_time) {
        long nowTime = System.currentTimeMillis();
        // Equal times count as expired, so a stored 0 is always expired.
        return nowTime >= expiry_time;
    }

    /**
     * 连接失败时，判断免费license的有效时间是否有时间段
     */
    private void licenseDisconnect(int errorCode, String errorMessage, String serial, String mac) {

        // After a network failure, the saved expiry decides. If it has passed, or was never saved,
        // 10099 is shown as a non-trial error with the request's message. If it is still valid and
        // marked as a trial, 10099 shows the days left. A valid full license shows nothing.
        long expiry_time = ToolSave.getLicenseTime();
        if (licenseTimeExpire(expiry_time)) {
            licenseError(10099, errorMessage, false, serial, mac);
        } else {
            boolean isTry = ToolSave.getLicenseIsTry();
            if (isTry) {
                String time = expiry_time + "";
                licenseError(10099, time, true, serial, mac);
            }
        }

    }

    /**
     * 相关错误信息展示
     */
    private void licenseError(int errorCode, String errorMessage, String serial, String mac) {
        licenseError(errorCode, errorMessage, false, serial, mac);
    }
    private void licenseError(int errorCode, String errorMessage, boolean isTry, String serial, String mac) {

        String message;
        boolean is_expiry;
        // Trial codes carry an expiry in ms as text. Whole days left are truncated and then one is
        // added, e.g. 36 hours left gives 1 + 1 = 2; an expiry in the past gives "-1".
        if (20003 == errorCode || 20025 == errorCode || (10099 == errorCode && isTry)) {
            long time = Tool.getLong(errorMessage) - System.currentTimeMillis();
            message = (time < 0) ? "-1" : TimeUnit.DAYS.convert(time, TimeUnit.MILLISECONDS) + 1 + "";
            is_expiry = true;
        } else {
            // Other codes show as message plus code, e.g. "status info is empty.(20080)".
            message = errorMessage + "(" + errorCode + ")";
            is_expiry = false;
        }

        // 除去免费版本license验证通过外，其余结果都是过期
        if (!isTry) {
            // A non-trial result resets the saved expiry to 0, so later offline checks in
            // licenseDisconnect treat the license as expired.
            long licenseTime = ToolSave.getLicenseTime();
            if (0 != licenseTime) ToolSave.setLicenseTime(0, false);
        }

        // The dialog is kept so onResume won't open a second one while this one is visible.
        mLicenseDialog = showDialog(context, errorCode, message, is_expiry, isTry, serial, mac);
    }

    @SuppressWarnings("ConstantConditions")
    private Dialog showDialog(final Context context, final int errorCode, final String errorMessage, final boolean is_expiry, boolean isTry, String p_serial, String p_mac) {
        // The dialog is shown before its window is set up; back presses and outside taps can't
        // dismiss it, so only the close button does.
        final Dialog mdl = new Dialog(context);
        mdl.setCancelable(false);
        mdl.setCanceledOnTouchOutside(false);
        mdl.show();
        Window window = mdl.getWindow();
        // Without a window the dialog is cancelled but still returned, so the caller always gets a
        // Dialog.
        if (null == window) {
            mdl.cancel();
            return mdl;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawableResource(R.drawable.vitTran);
        window.setContentView(R.layout.vit_dialog_license);
        window.setGravity(Gravity.CENTER);

        // 序列号
        String serial = p_serial;
        String mac = p_mac;
        InfoDevices infoDevice = ToolSave.getInfoDevice();
        TextView serialNumber = window.findViewById(R.id.vit_about_device_serial);
        TextView macAddress = window.findViewById(R.id.vit_about_device_mac);
        // Serial and MAC passed in take priority; the saved device info fills in empty values and
        // also supplies the IP.
        if (null != infoDevice) {
            if (TextUtils.isEmpty(serial)) {
                serial = infoDevice.getSerial();
            }
            if (TextUtils.isEmpty(mac)) {
                mac = infoDevice.getMac();
            }
            TextView ipAddress = window.findViewById(R.id.vit_about_device_ip);
            ipAddress.setText(infoDevice.getIp());
        }
        serialNumber.setText(serial);
        if (!TextUtils.isEmpty(mac)) {
            // MACs joined by commas are shown one per line, but only when the first comma is not
            // at the start and comes before the last two characters, e.g. "a1,b2" has its comma at
            // 2 < 3, so it splits.
            int inx = mac.indexOf(",");
            if (0 < inx && inx < (mac.length() - 2)) {
                mac = mac.replace(",", "\n");
            }
        }
        macAddress.setText(mac);
        // 错误Code
        TextView txt = window.findViewById(R.id.error_code);
        txt.setText(String.valueOf(errorCode));
        // 错误
        String message = isTry ? "" : errorMessage;
        TextView txt_mail = window.findViewById(R.id.mail);
        if (ToolSave.isH05(context)) txt_mail.setText(R.string.vit_license_mail_support_h05);
        // The address is read after the variant override, so the mail goes to the address the user
        // sees.
        String mail_address = txt_mail.getText().toString();
        String mail_message = message;
        String mail_serial = serial;
        String mail_mac = mac;
        // Tapping the address captures the whole dialog as an image and opens a share chooser with
        // it.
        txt_mail.setOnClickListener(v -> saveView(window.getDecorView(), mail_address, errorCode, mail_message, mail_serial, mail_mac));
        // 描述
        TextView errorDescription = window.findViewById(R.id.vit_dialog_message);
        // For trials, errorMessage holds the day count from licenseError and is formatted into the
        // trial text; if formatting fails, the text is left empty.
        if (is_expiry) {
            try {
                errorDescription.setText(String.format(getString(R.string.vit_license_try), errorMessage));
            } catch (Exception ignored) {
                errorDescription.setText(null);
            }
        } else {
            errorDescription.setText(R.string.vit_license_hint);
        }
        // 关闭按钮
        View btn = window.findViewById(R.id.vit_dialog_error_btn);
        btn.setOnClickListener(v -> {
            mdl.cancel();
            // Only non-trial dialogs navigate away after closing; a trial dialog just closes.
            if (!isTry) removeInfoAndToDeviceActivity();
        });
        return mdl;
    }


    /**
     * Draws the view onto white, writes it as a JPEG at quality 90 with a timestamped name in the
     * app's external files folder, and then builds a send intent with that file, the address, a
     * subject, and a body listing serial, MAC, code and message. Any failure is only logged.
     */
    private void saveView(View view, String address, int errorCode, String message, String serial, String mac) {
        try {
            Bitmap imageBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(imageBitmap);
            canvas.drawColor(Color.WHITE);
            view.draw(canvas);
            String dateFormat = new SimpleDateFormat("yyMMdd_hhmmss", Locale.getDefault()).format(new Date());
            String filePath = context.getExternalFilesDir(null) + "/License_Failed" + dateFormat + ".jpg";
            FileOutputStream fos = new FileOutputStream(filePath);
            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();

            Intent mailIntent = new Intent(Intent.ACTION_SEND);
            mailIntent.setType("application/octet-stream");
            mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
            String title = getString(R.string.vit_license_title);
            String body = getString(R.string.vit_license_status_message) + "\n" + getString(R.string.vit_license_serial_number) + " " + serial + "\n" + getString(R.string.vit_license_mac) + " " + mac + "\n" + getString(R.string.vit_license_error) + " " + errorCode + "\n" + message + "\n";
            mailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            mailIntent.putExtra(Intent.EXTRA_TEXT, body);
            File sendFile = new File(filePath);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(context, "com.melvinix.vitos", sendFile);
            } else {
                uri = Uri.fromFile(sendFile);
                mailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            mailIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(mailIntent, getString(R.string.vit_local_log_hint)));

        } catch (Exception e) {
            L.e("===图片保存失败===", e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels whichever chain step is still pending when the activity is destroyed.
        if (null != mLicenseCall) mLicenseCall.cancel();
    }

}
