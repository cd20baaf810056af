package com.melvinix.vitos.info;

/**
 * Network settings of the device; type is "dhcp" or "static".
 */
public class InfoNetwork {

    private String type;
    private String ip;
    private String netmask;
    private String gateway;
    private String dns;
    private String mac;

    /**
     * True for DHCP, in any case; anything else, or a missing type, counts as static.
     */
    public boolean getType() {
        return "dhcp".equalsIgnoreCase(type);
    }

    public String getIp() {
        return ip;
    }

    public String getNetmask() {
        return netmask;
    }

    public String getGateway() {
        return gateway;
    }

    public String getDns() {
        return dns;
    }

    public String getMac() {
        return mac;
    }

}
