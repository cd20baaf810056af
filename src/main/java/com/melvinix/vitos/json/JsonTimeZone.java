/*
 * Holds the list of time zone names from a reply. The getter can return null when the key is
 * missing.
 */
package com.melvinix.vitos.json;

import java.util.ArrayList;

public class JsonTimeZone extends JsonBase {
    private ArrayList<String> zone_list;

    public ArrayList<String> getZone_list() {
        return zone_list;
    }

    public void setZone_list(ArrayList<String> zoneList) {
        this.zone_list = zoneList;
    }
}
