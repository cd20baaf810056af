/*
 * Firmware status reply that extends JsonManage with model, local version, device name, an error
 * text and a nested version-info object. Its one piece of logic turns a raw model code into a
 * display name, with the device name as a fallback.
 */
package com.melvinix.vitos.json;

import android.text.TextUtils;

import com.melvinix.vitos.info.InfoFirmware;

public class JsonFirmware extends JsonManage {
    private String model, versions_local, device_name, anomaly_info;
    private InfoFirmware version_info;

    public String getModel() {
        return model;
    }

    public String getModel(String model_code) {
        // The model field wins whenever it is non-empty, and the argument is used only when the
        // field is null or "".
        model_code = TextUtils.isEmpty(model) ? model_code : model;
        // If both are empty, the device name is returned. Otherwise two known codes get friendlier
        // names, a third comes back as is, and anything else becomes "Z1". For example, a model of
        // null and an argument of "z1-c" gives "Z1C".
        return TextUtils.isEmpty(model_code) ? device_name : ("Z1-PLUS".equalsIgnoreCase(model_code)? "Z1 Plus":
                ("Z1-C".equalsIgnoreCase(model_code)?"Z1C":("Raspberry Pi".equalsIgnoreCase(model_code)? "Raspberry Pi":"Z1")));
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getVersions_local() {
        return versions_local;
    }

    public void setVersions_local(String versions_local) {
        this.versions_local = versions_local;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getAnomaly_info() {
        return anomaly_info;
    }

    public void setAnomaly_info(String anomalyInfo) {
        this.anomaly_info = anomalyInfo;
    }

    public InfoFirmware getVersion_info() {
        return version_info;
    }

    public void setVersion_info(InfoFirmware versionInfo) {
        this.version_info = versionInfo;
    }
}
