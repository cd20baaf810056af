/*
 * Handler for a response carrying a device name and SATA disk details. It parses the JSON by hand,
 * builds a JsonSdbAndDeviceName with the sdb entry, and reports success or an error, followed by
 * one finish. It never retries.
 */
package com.melvinix.vitos.http.colver;

import com.melvinix.vitos.http.callback.AppCallback;
import com.melvinix.vitos.info.InfoSataItem;
import com.melvinix.vitos.json.JsonSdbAndDeviceName;
import com.melvinix.vitos.tools.L;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ColverSdb extends AppBaseColver<JsonSdbAndDeviceName> {
    public ColverSdb(AppCallback callback) {
        super(callback);
    }

    @Override
    public void onResponse(Call<String> call, final Response<String> response) {
        try {
            int code = response.code();
            // Any status other than 200 or 207 is reported with the HTTP code and an empty
            // message, with no retry.
            if (200 == code || 207 == code) {
                String strBody = response.body();
                JSONObject json = new JSONObject(strBody);
                int codeData = json.getInt("code");
                if (codeData == 0) {
                    JsonSdbAndDeviceName data = new JsonSdbAndDeviceName();
                    data.setDevice_name(json.optString("device_name"));
                    JSONObject jsonSata = json.optJSONObject("sata");
                    // A missing sata object is error 88. A sata object without an sdb entry still
                    // succeeds, with sdb set to null.
                    if (jsonSata != null) {
                        InfoSataItem sdb = analysisSataItem(jsonSata.optJSONObject("sdb"));
                        data.setSdb(sdb);
                        toSuccess(data);
                    } else {
                        toError(88, "information empty");
                    }
                } else {
                    toError(codeData, "");
                }
            } else {
                toError(code, "");
            }
        } catch (Throwable throwable) {
            L.e("网络数据解析错误", throwable);
            toError(2018, throwable.getMessage());
        }
        toFinish();
    }

    private InfoSataItem analysisSataItem(JSONObject json) {
        if (json != null) {
            InfoSataItem sdb = new InfoSataItem();
            // status defaults to 1 when absent, so a missing status skips the usage fields.
            int status = json.optInt("status", 1);
            sdb.setStatus(status);
            sdb.setSize(json.optString("size"));
            sdb.setModel(json.optString("model"));
            // all, available and ratio are read only for status 0; other statuses keep only size
            // and model.
            if (status == 0) {
                sdb.setAll(json.optString("all"));
                sdb.setAvailable(json.optString("available"));
                sdb.setRatio(json.optString("ratio"));
            }
            return sdb;
        } else {
            return null;
        }
    }
}
