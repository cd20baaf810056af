// Plain stand-in of a VitOS device for the tests and the start; not a rebuild of the device.
package com.melvinix.vitos.device;

import java.util.Map;

import static com.melvinix.vitos.device.StandInDevice.ok;

/**
 * manage=shutdown and manage=reboot (JsonManage). Both start the run time anew (a shut down
 * device is taken as switched on again); a reboot installs a firmware update that is waiting
 * for it (status 4). While an update is downloading or installing the device is busy: status 3,
 * message "300".
 */
class ManageArea implements Area {
    private final StandInDevice d;

    ManageArea(StandInDevice device) {
        d = device;
    }

    @Override
    public Map<String, Object> answer(Map<String, String> q) {
        String manage = q.get("manage");
        if (!"shutdown".equals(manage) && !"reboot".equals(manage)) return null;
        if (d.firmwareStatus == 2 || d.firmwareStatus == 3) return ok("status", 3, "message", "300");
        if ("reboot".equals(manage) && d.firmwareStatus == 4) {
            d.version = d.firmwareVersion;
            d.firmwareStatus = 0;
        }
        d.bootTime = System.currentTimeMillis();
        return ok("status", 0, "message", "");
    }
}
