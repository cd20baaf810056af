/*
 * Aggregates the full device status reply, covering identity strings, installed apps, SATA,
 * network, USB, import and backup storage, a Roon block and a list of drive items. It adds this to
 * everything inherited from JsonAudio. Several getters shape the raw values: model checks compare
 * case-insensitively, uptime is parsed to a long, integer flags become booleans, and some getters
 * return a fresh default instead of null. Those defaults are not stored, so changes made to them
 * are lost.
 */
package com.melvinix.vitos.json;

import com.google.gson.annotations.SerializedName;
import com.melvinix.vitos.info.InfoApps;
import com.melvinix.vitos.info.InfoNetwork;
import com.melvinix.vitos.info.InfoRoon;
import com.melvinix.vitos.info.InfoSata;
import com.melvinix.vitos.info.InfoSataItem;
import com.melvinix.vitos.info.InfoUsb;

import java.util.ArrayList;
import java.util.List;

public class JsonDevice extends JsonAudio {
    /**
     * run_time is kept as the raw string and parsed only when read, so bad text fails at
     * getRun_time instead of during parsing.
     */
    private String device_name, run_time, new_ip, model, versions_local,interior_code,
     serial_number, memory;
    private ArrayList<InfoApps> apps;

    private InfoSata sata;
    private InfoNetwork network;
    private InfoUsb usb;
    /**
     * The JSON key is a Java keyword, so the annotation binds it to this field, which getUsb also
     * falls back to.
     */
    @SerializedName("import")
    private InfoUsb usb_import;
    private InfoUsb backup;

    private InfoRoon roon;
    private List<InfoSataItem> e1;
    private int date_setting;

    public boolean isPI(){
        // The constant is the receiver, so a null model gives false instead of throwing. Letter
        // case is ignored.
        return "Raspberry Pi".equalsIgnoreCase(model);
    }

    public boolean isZ1Plus(){
        return "Z1-PLUS".equalsIgnoreCase(model);
    }

    public boolean isZ1C(){
        return "Z1-C".equalsIgnoreCase(model);
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getVersions_local() {
        return versions_local;
    }

    public void setVersions_local(String versions_local) {
        this.versions_local = versions_local;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public long getRun_time() {
        // Throws NumberFormatException if the string is null, empty or not a whole number, for
        // example "12.5".
        return Long.parseLong(run_time);
    }

    public void setRun_time(String run_time) {
        this.run_time = run_time;
    }

    public boolean isH05() {
        return "h05".equalsIgnoreCase(interior_code);
    }

    public String getInterior_code() {
        return interior_code;
    }

    public void setInterior_code(String interior_code) {
        this.interior_code = interior_code;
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

    public String getNew_ip() {
        return new_ip;
    }

    public void setNew_ip(String new_ip) {
        this.new_ip = new_ip;
    }

    public InfoNetwork getNetwork() {
        // A missing network yields a new empty InfoNetwork that is not stored, so edits to it are
        // dropped on the next call.
        return network == null ? new InfoNetwork() : network;
    }

    public void setNetwork(InfoNetwork network) {
        this.network = network;
    }

    public InfoSata getSata() {
        return sata;
    }

    public void setSata(InfoSata sata) {
        this.sata = sata;
    }

    public InfoUsb getUsb() {
        // Uses the import block when no usb block was sent, and that can still be null if both are
        // absent.
        return usb == null ? getUsb_import() : usb;
    }

    public void setUsb(InfoUsb usb) {
        this.usb = usb;
    }

    public InfoRoon getRoon() {
        return roon;
    }

    public void setRoon(InfoRoon roon) {
        this.roon = roon;
    }

    public boolean getDate_setting() {
        // Any positive value means true, and 0, a negative value or a missing key means false.
        return date_setting > 0;
    }

    public void setDate_setting(int date_setting) {
        this.date_setting = date_setting;
    }

    public ArrayList<InfoApps> getApps() {
        // The empty list is not kept in the field, so items added to it vanish. This differs from
        // getDac_apps_list.
        return apps == null ? new ArrayList<>() : apps;
    }

    public void setApps(ArrayList<InfoApps> apps) {
        this.apps = apps;
    }

    public String getModel() {
        return model;
    }

    public InfoUsb getUsb_import() {
        return usb_import;
    }

    public void setUsb_import(InfoUsb usb_import) {
        this.usb_import = usb_import;
    }

    public InfoUsb getBackup() {
        return backup;
    }

    public void setBackup(InfoUsb backup) {
        this.backup = backup;
    }

    public List<InfoSataItem> getE1() {
        // Never returns null, but an empty default is a new list each time and is not stored.
        return e1 == null ? new ArrayList<>() : e1;
    }

    public void setE1(List<InfoSataItem> e1) {
        this.e1 = e1;
    }
}
