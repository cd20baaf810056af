/*
 * Carries a single drive item and a device name. Both getters return the raw fields, so either may
 * be null when its key is missing.
 */
package com.melvinix.vitos.json;

import com.melvinix.vitos.info.InfoSataItem;

public class JsonSdbAndDeviceName extends JsonBase {
    private InfoSataItem sdb;
    private String device_name;

    public InfoSataItem getSdb() {
        return sdb;
    }

    public void setSdb(InfoSataItem sdb) {
        this.sdb = sdb;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }
}
