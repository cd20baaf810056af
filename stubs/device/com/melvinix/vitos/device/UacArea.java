// Plain stand-in of a VitOS device for the tests and the start; not a rebuild of the device.
package com.melvinix.vitos.device;

import java.util.Map;

import static com.melvinix.vitos.device.StandInDevice.ok;

/**
 * The USB audio (UAC) mode: device=uac_mode (JsonUac: how many levels and the current one) and
 * manage=uac_mode&mode=N (JsonManage; a mode outside the levels is status 1).
 */
class UacArea implements Area {
    private static final int LEVELS = 3;
    private int mMode;

    @Override
    public Map<String, Object> answer(Map<String, String> q) {
        if ("uac_mode".equals(q.get("device"))) {
            return ok("uac_level", LEVELS, "uac_mode", mMode);
        }
        if (!"uac_mode".equals(q.get("manage"))) return null;
        int mode;
        try {
            mode = Integer.parseInt(q.getOrDefault("mode", ""));
        } catch (NumberFormatException e) {
            mode = -1;
        }
        if (mode < 0 || mode >= LEVELS) return ok("status", 1, "message", "");
        mMode = mode;
        return ok("status", 0, "message", "");
    }
}
