// Plain stand-in of a VitOS device for the tests and the start; not a rebuild of the device.
package com.melvinix.vitos.device;

import java.util.Map;

import static com.melvinix.vitos.device.StandInDevice.map;
import static com.melvinix.vitos.device.StandInDevice.ok;

/**
 * versions=1 and versions=0, read by ColverFirmware (which needs "message"), and
 * manage=firmware_update (JsonManage). An update moves one step on each versions request after
 * the one that shows it: 2 downloading, 3 installing, 4 installed; the reboot (ManageArea)
 * installs it.
 */
class FirmwareArea implements Area {
    private final StandInDevice d;

    FirmwareArea(StandInDevice device) {
        d = device;
    }

    @Override
    public Map<String, Object> answer(Map<String, String> q) {
        if ("firmware_update".equals(q.get("manage"))) {
            if (d.firmwareStatus != 1) return ok("status", 1, "message", "no update available");
            d.firmwareStatus = 2;
            return ok("status", 0, "message", "");
        }
        if (!q.containsKey("versions")) return null;
        Map<String, Object> answer = ok("status", d.firmwareStatus, "message", "", "model", d.model,
                "versions_local", d.version, "device_name", d.name, "anomaly_info", d.anomalyInfo,
                "version_info", map("thunder_version", d.firmwareVersion, "size", d.firmwareSize,
                        "message_en", d.firmwareNotes));
        if (d.firmwareStatus == 2 || d.firmwareStatus == 3) d.firmwareStatus++;
        return answer;
    }
}
