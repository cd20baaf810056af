/*
 * Holds two integer settings read from a reply. Both are 0 when their keys are missing, since they
 * have no initializer.
 */
package com.melvinix.vitos.json;

public class JsonUac extends JsonBase {

    private int uac_level, uac_mode;

    public int getUac_level() {
        return uac_level;
    }

    public void setUac_level(int uac_level) {
        this.uac_level = uac_level;
    }

    public int getUac_mode() {
        return uac_mode;
    }

    public void setUac_mode(int uac_mode) {
        this.uac_mode = uac_mode;
    }
}
