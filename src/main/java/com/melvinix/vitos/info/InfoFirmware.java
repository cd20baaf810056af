package com.melvinix.vitos.info;

/**
 * The new firmware: version, size and release notes in each app language.
 */
public class InfoFirmware {

    private String thunder_version;
    private String size;
    private String message_en;
    private String message_de;
    private String message_zh_cn;
    private String message_zh_tw;
    private String message_ja;
    private String message_fr;
    private String message_it;

    public String getThunder_version() {
        return thunder_version;
    }

    public void setThunder_version(String thunder_version) {
        this.thunder_version = thunder_version;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getMessage_en() {
        return message_en;
    }

    public void setMessage_en(String message_en) {
        this.message_en = message_en;
    }

    public String getMessage_de() {
        return message_de;
    }

    public void setMessage_de(String message_de) {
        this.message_de = message_de;
    }

    public String getMessage_zh_cn() {
        return message_zh_cn;
    }

    public void setMessage_zh_cn(String message_zh_cn) {
        this.message_zh_cn = message_zh_cn;
    }

    public String getMessage_zh_tw() {
        return message_zh_tw;
    }

    public void setMessage_zh_tw(String message_zh_tw) {
        this.message_zh_tw = message_zh_tw;
    }

    public String getMessage_ja() {
        return message_ja;
    }

    public void setMessage_ja(String message_ja) {
        this.message_ja = message_ja;
    }

    public String getMessage_fr() {
        return message_fr;
    }

    public void setMessage_fr(String message_fr) {
        this.message_fr = message_fr;
    }

    public String getMessage_it() {
        return message_it;
    }

    public void setMessage_it(String message_it) {
        this.message_it = message_it;
    }

}
