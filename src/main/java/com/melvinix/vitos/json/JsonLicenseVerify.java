/*
 * Request body for license validation. It is built from a license request and a key, then turned
 * into JSON. The constructor copies the device's serial number and MAC from the request and fixes
 * the scene, so only the key varies per call.
 */
package com.melvinix.vitos.json;

import com.google.gson.Gson;

public class JsonLicenseVerify {
    private String serial_number, mac_address, scene, license_key;
    public String getJsonStr(){
        // Serializes all four fields by reflection. With a default Gson, a field left null is left
        // out of the output.
        return new Gson().toJson(this);
    }
    /**
     * An empty object for callers that fill the fields through the setters.
     */
    public JsonLicenseVerify(){

    }

    public JsonLicenseVerify(JsonLicenseRequest request, String key){
        setSerial_number(request.getSerial_number());
        setMac_address(request.getMac_address());
        // The scene is always this fixed value when the object is built from a request, whatever
        // the request holds.
        setScene("vitos_device_register");
        setLicense_key(key);
    }

    public String getSerial_number() {
        return serial_number;
    }

    public void setSerial_number(String serial_number) {
        this.serial_number = serial_number;
    }

    public String getMac_address() {
        return mac_address;
    }

    public void setMac_address(String mac_address) {
        this.mac_address = mac_address;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public String getLicense_key() {
        return license_key;
    }

    public void setLicense_key(String license_key) {
        this.license_key = license_key;
    }
}
