// Plain stand-in of a VitOS device for the tests and the start; not a rebuild of the device.
package com.melvinix.vitos.device;

import java.io.IOException;
import java.util.Map;

import static com.melvinix.vitos.device.StandInDevice.ok;

/**
 * network_manage=set_dhcp and set_static&ip=..&netmask=..&gateway=..&dns=.. (JsonManage; status 0
 * carries the address to test in "message"). A field that is not an IPv4 address is refused with
 * its code in the message (101 ip, 201 netmask, 301 gateway, 401 dns). A new static ip becomes
 * newIp, and the device also answers there (loopback only, else 104) so that the app's test with
 * network_manage=is_succeed can reach it; NetworkArea then takes it.
 */
class NetworkSettingsArea implements Area {
    private static final String[] FIELDS = {"ip", "netmask", "gateway", "dns"};
    private final StandInDevice d;

    NetworkSettingsArea(StandInDevice device) {
        d = device;
    }

    @Override
    public Map<String, Object> answer(Map<String, String> q) {
        String manage = q.get("network_manage");
        if ("set_dhcp".equals(manage)) {
            d.netType = "dhcp";
            return ok("status", 0, "message", d.ip);
        }
        if (!"set_static".equals(manage)) return null;
        for (int i = 0; i < FIELDS.length; i++) {
            if (!isIpv4(q.get(FIELDS[i]))) return ok("status", 1, "message", String.valueOf(i * 100 + 101));
        }
        String ip = q.get("ip");
        if (!ip.equals(d.ip)) {
            // Off loopback the app's test would leave this machine: refused as outside the subnet.
            if (!ip.startsWith("127.")) return ok("status", 1, "message", "104");
            try {
                d.listenAlso(ip);
            } catch (IOException e) {
                return ok("status", 1, "message", "103");
            }
            d.newIp = ip;
        }
        d.netType = "static";
        d.netmask = q.get("netmask");
        d.gateway = q.get("gateway");
        d.dns = q.get("dns");
        return ok("status", 0, "message", ip);
    }

    private static boolean isIpv4(String value) {
        if (value == null || !value.matches("\\d{1,3}(\\.\\d{1,3}){3}")) return false;
        for (String part : value.split("\\.")) {
            if (Integer.parseInt(part) > 255) return false;
        }
        return true;
    }
}
