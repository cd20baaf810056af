/*
 * Firmware-update response handler that parses the JSON by hand with org.json instead of Gson. It
 * builds a JsonFirmware, plus an InfoFirmware, from the fields present for the reported status. It
 * reuses AppBaseColver's retry counter along with toSuccess, toError and toFinish, but has its own
 * error codes and its own failure mapping.
 */
package com.melvinix.vitos.http.colver;

import android.text.TextUtils;

import com.melvinix.vitos.http.callback.AppCallback;
import com.melvinix.vitos.info.InfoFirmware;
import com.melvinix.vitos.json.JsonFirmware;
import com.melvinix.vitos.tools.L;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ColverFirmware extends AppBaseColver<JsonFirmware> {
    public ColverFirmware(AppCallback callback) {
        // Takes a raw AppCallback. The base constructor still reads its reflected type, though
        // this class never uses it for parsing.
        super(callback);
    }

    @Override
    public void onResponse(Call<String> call, final Response<String> response) {
        try {
            int code = response.code();
            if (200 == code || 207 == code) {
                String strBody = response.body();
                // A body that is not a JSON object, or that lacks code, status or message, throws
                // JSONException, which the catch turns into error 2003.
                JSONObject json = new JSONObject(strBody);
                int codeData = json.getInt("code");
                if (codeData == 0) {

                    JsonFirmware data = new JsonFirmware();
                    int status = json.getInt("status");
                    data.setStatus(status);
                    data.setMessage(json.getString("message"));
                    // optString yields an empty string for a missing key, and the isEmpty check
                    // then leaves the field unset.
                    String versionsLocal = json.optString("versions_local");
                    if (!TextUtils.isEmpty(versionsLocal)) {
                        data.setVersions_local(versionsLocal);
                    }
                    String deviceName = json.optString("device_name");
                    if (!TextUtils.isEmpty(deviceName)) {
                        data.setDevice_name(deviceName);
                    }
                    // The status decides which extras are read: status 1 reads anomaly_info, and
                    // every status except 0 and 6 reads version_info. For example, status 1 gets
                    // both, status 6 gets neither, and status 3 gets only version_info.
                    if (1 == status) {
                        String anomalyInfo = json.optString("anomaly_info");
                        if (!TextUtils.isEmpty(anomalyInfo)) {
                            data.setAnomaly_info(anomalyInfo);
                        }
                    }
                    if (status != 0 && 6 != status) {
                        JSONObject versionInfo = json.optJSONObject("version_info");
                        // A missing version_info object leaves version info unset without failing.
                        // Each language message inside it becomes an empty string when absent.
                        if (versionInfo != null) {
                            InfoFirmware info = new InfoFirmware();
                            info.setThunder_version(versionInfo.optString("thunder_version"));
                            info.setSize(versionInfo.optString("size"));
                            info.setMessage_en(versionInfo.optString("message_en"));
                            info.setMessage_de(versionInfo.optString("message_de"));
                            info.setMessage_zh_cn(versionInfo.optString("message_zh_cn"));
                            info.setMessage_zh_tw(versionInfo.optString("message_zh_tw"));
                            info.setMessage_ja(versionInfo.optString("message_ja"));
                            info.setMessage_fr(versionInfo.optString("message_fr"));
                            info.setMessage_it(versionInfo.optString("message_it"));
                            data.setVersion_info(info);
                        }
                    }
                    toSuccess(data);
                } else {
                    // A nonzero body code is reported under the fixed code 2001, with the body
                    // code as the message text.
                    toError(2001, String.valueOf(codeData));
                }
            } else {
                // A re-enqueued attempt returns before the shared toFinish, so finish fires once,
                // when the last attempt ends.
                if ((404 == code || 503 == code) && retryCount < 4) {

                    retryCount++;
                    Call<String> clone = call.clone();
                    clone.enqueue(this);
                    return;
                } else {

                    toError(code, response.message());
                }
                L.e("__httpCode__" + code + "__retryCount__" + retryCount + "__message__" + response.message());
            }
        } catch (Throwable throwable) {
            L.e("网络数据解析错误", throwable);
            toError(2003, throwable.getMessage());
        }
        // Reached after success, after every error in the try and after the catch, so each
        // non-retried response finishes once.
        toFinish();
    }

    @Override
    public void onFailure(Call<String> call, Throwable error) {

        // ConnectException is a SocketException, so this test must come first for connection
        // failures to be retried. Cancellation is not checked before it, unlike in the base class.
        if (error instanceof ConnectException || error instanceof SocketTimeoutException) {
            if (retryCount < 4) {
                retryCount++;
                Call<String> clone = call.clone();
                clone.enqueue(this);
            } else {
                toError(2016, "Device connection failed");
                toFinish();
            }
        } else if (error instanceof SocketException) {
            // A canceled call that surfaces as a SocketException only finishes, without an error.
            // A cancellation that surfaces as another exception type falls through to 2004.
            if (!call.isCanceled()) {
                toError(2010, error.getMessage() + "\n" + error.getClass().getName());
            }
            toFinish();
        } else {
            toError(2004, error.getMessage() + "\n" + error.getClass().getName());
            toFinish();
        }
        // Logging runs after a retry too. If reading the request URL throws, the fallback logs
        // without it.
        try {
            L.e(retryCount + "__" + call.isCanceled() + "__获取固件更新数据__onFailure__ " + call.request().url(), error);
        } catch (Exception e) {
            L.e(retryCount + "__获取固件更新数据__onFailure__ ", error);
        }
    }
}
