/*
 * Base for disk records: the serial reads as "" when unset, and getSerialTail gives its last four
 * characters or the whole serial if shorter, e.g. "AB12345" gives "2345".
 */
package com.melvinix.vitos.info;

public class InfoDiskBase {

    public static final String e1 = "Silent Angel E1";

    private String serial;

    public String getSerial() {

        return serial == null ? "" : serial;

    }

    public void setSerial(String serial) {

        this.serial = serial;

    }

    public String getSerialTail() {

        return getSerial().substring(Math.max(0, getSerial().length() - 4));

    }

}
