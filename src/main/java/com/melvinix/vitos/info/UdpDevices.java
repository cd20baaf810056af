package com.melvinix.vitos.info;

import android.text.TextUtils;

/**
 * A device's answer to the UDP discovery probe, after decryption.
 */
public class UdpDevices {

    private String mac;
    private String serial;
    private String nodename;
    private String version;
    private String device_mode;
    private String interior_code;
    private String broadcast;

    public String getMac() {
        return mac;
    }

    public String getSerial() {
        return serial;
    }

    public String getNodename() {
        return nodename;
    }

    public String getVersion() {
        return version;
    }

    public String getDevice_mode() {
        return device_mode;
    }

    /**
     * Decided by interior_code, as in JsonDevice.
     */
    public boolean isH05() {
        // The comparison ignores case, so any casing of the code matches, and a null interior_code
        // gives false.
        return InfoDevices.H05.equalsIgnoreCase(interior_code);
    }

    public boolean isV12() {
        // Unlike isH05, this match is exact and case-sensitive, and a null device_mode gives
        // false.
        return TextUtils.equals("V12", device_mode);
    }

    /**
     * The broadcast address of the device's subnet.
     */
    public String getBroadcast() {
        return broadcast;
    }

}
