/*
 * Base reply for audio-related calls: a status code, a message, DAC display and name data, and a
 * list of apps. JsonApps, JsonDevice and JsonRoon extend it, so these fields are shared across
 * those replies. One getter derives a flag, and the list getter creates its list on first use.
 */
package com.melvinix.vitos.json;

import com.melvinix.vitos.info.InfoApps;

import java.util.ArrayList;

public class JsonAudio extends JsonBase {
    /**
     * The ints fall back to 0 when their keys are missing, so isShowDac reads false by default.
     */
    private int status, dac_show, dac_apps_sum;
    private String message;
    private String dac_name, dac_user;
    private ArrayList<InfoApps> dac_apps_list;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isShowDac() {
        // Any positive value counts as shown. Zero or a negative value, such as -1, gives false.
        return dac_show > 0;
    }

    public int getDac_show() {
        return dac_show;
    }

    public void setDac_show(int dac_show) {
        this.dac_show = dac_show;
    }

    public String getDac_name() {
        return dac_name;
    }

    public void setDac_name(String dac_name) {
        this.dac_name = dac_name;
    }

    public String getDac_user() {
        return dac_user;
    }

    public void setDac_user(String dac_user) {
        this.dac_user = dac_user;
    }

    public int getDac_apps_sum() {
        return dac_apps_sum;
    }

    public void setDac_apps_sum(int dac_apps_sum) {
        this.dac_apps_sum = dac_apps_sum;
    }

    public ArrayList<InfoApps> getDac_apps_list() {
        // The new list is stored back into the field, so items a caller adds survive later calls
        // to this getter.
        if (dac_apps_list == null){
            dac_apps_list = new ArrayList<>();
        }
        return dac_apps_list;
    }

    public void setDac_apps_list(ArrayList<InfoApps> dac_apps_list) {
        this.dac_apps_list = dac_apps_list;
    }
}
