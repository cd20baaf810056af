// Plain stand-in of a VitOS device for the tests and the start; not a rebuild of the device.
package com.melvinix.vitos.device;

import java.util.Map;

import static com.melvinix.vitos.device.StandInDevice.ok;

/**
 * The DAC: device=dac_info (JsonAudio), device=dac_details (JsonDetails) and
 * manage=dac_user&app_id=... (JsonAudio), which gives the DAC to an installed app.
 */
class AudioArea implements Area {
    private final StandInDevice d;

    AudioArea(StandInDevice device) {
        d = device;
    }

    @Override
    public Map<String, Object> answer(Map<String, String> q) {
        String device = q.get("device");
        if ("dac_info".equals(device)) {
            return d.putDac(ok("status", 0, "message", ""));
        }
        if ("dac_details".equals(device)) {
            if (d.dacName == null) return ok("status", 1);
            return ok("status", 0, "name", d.dacName, "vendor_name", d.dacVendorName,
                    "product_name", d.dacProductName, "vendor_id", d.dacVendorId,
                    "product_id", d.dacProductId, "serial", d.dacSerial);
        }
        if ("dac_user".equals(q.get("manage"))) {
            StandInDevice.App app = d.app(q.getOrDefault("app_id", ""));
            if (app == null || !app.install || !d.dacApps().contains(app)) {
                return d.putDac(ok("status", 1, "message", "app not installed"));
            }
            d.dacUser = app.id;
            return d.putDac(ok("status", 0, "message", ""));
        }
        return null;
    }
}
