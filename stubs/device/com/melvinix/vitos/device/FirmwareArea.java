// Plain stand-in of a VitOS device for the tests and the start; not a rebuild of the device.
package com.melvinix.vitos.device;

import java.util.Map;

import static com.melvinix.vitos.device.StandInDevice.map;
import static com.melvinix.vitos.device.StandInDevice.ok;

/**
 * versions=1 and versions=0, read by ColverFirmware (which needs "message").
 */
class FirmwareArea implements Area {
    private final StandInDevice d;

    FirmwareArea(StandInDevice device) {
        d = device;
    }

    @Override
    public Map<String, Object> answer(Map<String, String> q) {
        if (!q.containsKey("versions")) return null;
        return ok("status", d.firmwareStatus, "message", "", "model", d.model,
                "versions_local", d.version, "device_name", d.name, "anomaly_info", d.anomalyInfo,
                "version_info", map("thunder_version", d.firmwareVersion, "size", d.firmwareSize,
                        "message_en", d.firmwareNotes));
    }
}
