/*
 * Network reply that also carries the device name and model, with model used only by the isPI
 * check, as no getter for it exists. Unlike JsonDevice, the check here is exact and
 * case-sensitive.
 */
package com.melvinix.vitos.json;

import android.text.TextUtils;

import com.melvinix.vitos.info.InfoNetwork;

public class JsonNetworkMac extends JsonBase {
    private InfoNetwork network;
    private String device_name, model;

    public void setModel(String model) {
        this.model = model;
    }

    public boolean isPI(){
        // TextUtils.equals tolerates null and needs an exact match, so a lower-case model string
        // gives false here but true in JsonDevice.
        return TextUtils.equals(model, "Raspberry Pi");
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public InfoNetwork getNetwork() {
        return network;
    }

    public void setNetwork(InfoNetwork network) {
        this.network = network;
    }
}
