// Plain stand-in of a VitOS device for the tests and the start; not a rebuild of the device.
package com.melvinix.vitos.device;

import java.util.Map;

import static com.melvinix.vitos.device.StandInDevice.ok;

/**
 * network=mac (JsonNetworkMac), network=all (JsonNetwork) and the new-ip hand-over:
 * network_manage=is_succeed reaching the device takes the new ip, set_recover drops it.
 */
class NetworkArea implements Area {
    private final StandInDevice d;

    NetworkArea(StandInDevice device) {
        d = device;
    }

    @Override
    public Map<String, Object> answer(Map<String, String> q) {
        String network = q.get("network");
        if ("mac".equals(network)) {
            return ok("network", d.network(), "device_name", d.name, "model", d.model);
        }
        if ("all".equals(network)) {
            return ok("network", d.network());
        }
        String manage = q.get("network_manage");
        if ("is_succeed".equals(manage)) {
            if (d.newIp != null) {
                d.ip = d.newIp;
                d.newIp = null;
            }
            return ok("status", 0, "message", "");
        }
        if ("set_recover".equals(manage)) {
            d.newIp = null;
            return ok("status", 0, "message", "");
        }
        return null;
    }
}
