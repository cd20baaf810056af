package com.melvinix.vitos.json;

import com.google.gson.Gson;

/**
 * Request body for a license application, serialized by Gson using the field names as keys; the
 * server also sends it back as the licensed device.
 */
public class JsonLicenseRequest {
    private String serial_number, mac_address, app_version;

    public String getJsonStr(){
        // A new Gson is made on each call, and null fields are left out of the JSON because Gson
        // skips nulls by default.
        return new Gson().toJson(this);
    }

    public JsonLicenseRequest(){

    }

    public JsonLicenseRequest(JsonDevice device, String appVersion){
        serial_number = device.getSerial_number();
        mac_address = device.getNetwork().getMac();
        app_version = appVersion;
    }

    public String getSerial_number() {
        return serial_number;
    }

    public String getMac_address() {
        return mac_address;
    }
}
