// Plain stand-in of a VitOS device for the tests and the start; not a rebuild of the device.
package com.melvinix.vitos.device;

import java.util.Map;

import static com.melvinix.vitos.device.StandInDevice.map;
import static com.melvinix.vitos.device.StandInDevice.ok;

/**
 * The device as a whole: device_manage=about (JsonAbout), device=all (JsonDevice) and sata=all
 * (JsonSata).
 */
class DeviceArea implements Area {
    private final StandInDevice d;

    DeviceArea(StandInDevice device) {
        d = device;
    }

    @Override
    public Map<String, Object> answer(Map<String, String> q) {
        if ("about".equals(q.get("device_manage"))) {
            return ok("brand", d.brand, "model", d.model, "device_name", d.name,
                    "versions_local", d.version, "run_time", d.runTime(), "ip", d.ip, "mac", d.mac,
                    "serial_number", d.serial, "memory", d.memory);
        }
        if ("all".equals(q.get("device"))) {
            StandInDevice.App roon = d.app("roonserver");
            d.area(StorageArea.class).report(false);
            d.area(StorageArea.class).report(true);
            Map<String, Object> answer = ok("status", 0, "message", "",
                    "device_name", d.name, "model", d.model, "versions_local", d.version,
                    "interior_code", d.interiorCode, "serial_number", d.serial, "memory", d.memory,
                    "run_time", d.runTime(), "new_ip", d.newIp, "date_setting", d.dateSetting,
                    "network", d.network(), "apps", d.apps, "sata", sata(), "e1", d.e1,
                    "import", d.usbImport, "backup", d.backup,
                    "roon", roon == null ? null : map("status", roon.status,
                            "uninstall", roon.install ? 1 : 0, "message", d.roonVersion));
            return d.putDac(answer);
        }
        if ("all".equals(q.get("sata"))) {
            return ok("sata", sata(), "e1", d.e1);
        }
        return null;
    }

    private Map<String, Object> sata() {
        return map("sda", d.sda, "sdb", d.sdb);
    }
}
