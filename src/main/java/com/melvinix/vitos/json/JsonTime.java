package com.melvinix.vitos.json;

/**
 * Device time state: automatic or manual, date as yyyy-MM-dd, time as HH:mm:ss and the time zone.
 */
public class JsonTime extends JsonManage {
    /**
     * When unset, auto reads false, which means manual time.
     */
    private boolean auto;
    private String date, time, zone;

    public boolean getAuto() {
        return auto;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getZone() {
        return zone;
    }
}
