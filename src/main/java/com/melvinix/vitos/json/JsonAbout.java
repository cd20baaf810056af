/*
 * Holds device identity and status values read from JSON, such as brand, model names, version,
 * uptime, wired and wireless addresses, serial number and memory, as plain strings with matching
 * getters and setters. No getter converts or checks a value, so a missing JSON key reads back as
 * null. The one numeric field keeps its initial value unless parsing or a setter replaces it.
 * Everything else comes from JsonBase.
 */
package com.melvinix.vitos.json;

public class JsonAbout extends JsonBase {
    /**
     * All of these stay as raw strings, and run_time is not parsed here, unlike in JsonDevice.
     * Callers must handle null and non-numeric text themselves.
     */
    private String brand, model, model_name, model_code, device_name, versions_local,
            run_time, ip, mac, ip_lan, mac_lan, ip_wlan, mac_wlan, serial_number, memory;
    /**
     * The initializer runs when the class is created through its implicit no-arg constructor. That
     * makes 9 the value whenever the parsed data leaves this key out, rather than the int default
     * of 0.
     */
    private int sdb_code = 9;

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getModel_name() {
        return model_name;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }

    public String getModel_code() {
        return model_code;
    }

    public void setModel_code(String model_code) {
        this.model_code = model_code;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getVersions_local() {
        return versions_local;
    }

    public void setVersions_local(String versions_local) {
        this.versions_local = versions_local;
    }

    public String getRun_time() {
        return run_time;
    }

    public void setRun_time(String run_time) {
        this.run_time = run_time;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getIp_lan() {
        return ip_lan;
    }

    public void setIp_lan(String ip_lan) {
        this.ip_lan = ip_lan;
    }

    public String getMac_lan() {
        return mac_lan;
    }

    public void setMac_lan(String mac_lan) {
        this.mac_lan = mac_lan;
    }

    public String getIp_wlan() {
        return ip_wlan;
    }

    public void setIp_wlan(String ip_wlan) {
        this.ip_wlan = ip_wlan;
    }

    public String getMac_wlan() {
        return mac_wlan;
    }

    public void setMac_wlan(String mac_wlan) {
        this.mac_wlan = mac_wlan;
    }

    public String getSerial_number() {
        return serial_number;
    }

    public void setSerial_number(String serial_number) {
        this.serial_number = serial_number;
    }

    public String getMemory() {
        return memory;
    }

    public void setMemory(String memory) {
        this.memory = memory;
    }

    public int getSdb_code() {
        return sdb_code;
    }

    public void setSdb_code(int sdb_code) {
        this.sdb_code = sdb_code;
    }
}
