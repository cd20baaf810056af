/*
 * Models a JSON reply whose one field is a nested version-info object, kept on top of whatever
 * JsonBase carries.
 */
package com.melvinix.vitos.json;

public class JsonApp extends JsonBase {
    /**
     * Its fields have no accessors, so they can only be filled and read through reflection, for
     * example by a JSON binder.
     */
    public static class InfoApp{
        private String latest_version_code, latest_version,
        minimum_version_code, minimum_version,update_url, force_update;
    }
    private InfoApp android;


    public InfoApp getAndroid() {
        return android;
    }

    public void setAndroid(InfoApp android) {
        this.android = android;
    }
}
