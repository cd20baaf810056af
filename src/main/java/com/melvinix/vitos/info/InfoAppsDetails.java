/*
 * Carries a status report with a status code, message and failure count, then device name,
 * database figures, server and transcode fields, two storage entries and a list of USB entries.
 * Each field has a plain getter and setter that store and return it unchanged, except the USB
 * list, whose getter never returns null. Nothing here validates or converts values, so callers
 * read back exactly what was set.
 */
package com.melvinix.vitos.info;

import java.util.ArrayList;

public class InfoAppsDetails {

    private int status;
    private String message;
    private int failed;

    private String device_name;
    private int database_status;
    /**
     * database_available and database_all are text while database_status and database_scale are
     * integers, so any numeric use of the two text fields needs parsing by the caller.
     */
    private String database_available;
    private int database_scale;
    private String database_all;
    private String server_status;
    private String transcode;
    /**
     * Both storage fields stay null until set, and their getters pass null straight through,
     * unlike the USB list getter.
     */
    private InfoAppsStorage sdb_database;
    private InfoAppsStorage sda4_database;
    private ArrayList<InfoAppsUsb> usb_database;

    /**
     * status_connect is text and is kept apart from the integer status field; the two are read and
     * written independently.
     */
    private String status_connect;

    public int getStatus() {

        return status;

    }

    public void setStatus(int status) {

        this.status = status;

    }

    public String getMessage() {

        return message;

    }

    public void setMessage(String message) {

        this.message = message;

    }

    public int getFailed() {

        return failed;

    }

    public void setFailed(int failed) {

        this.failed = failed;

    }

    public String getDevice_name() {

        return device_name;

    }

    public void setDevice_name(String device_name) {

        this.device_name = device_name;

    }

    public int getDatabase_status() {

        return database_status;

    }

    public void setDatabase_status(int database_status) {

        this.database_status = database_status;

    }

    public String getDatabase_available() {

        return database_available;

    }

    public void setDatabase_available(String database_available) {

        this.database_available = database_available;

    }

    public int getDatabase_scale() {

        return database_scale;

    }

    public void setDatabase_scale(int database_scale) {

        this.database_scale = database_scale;

    }

    public String getDatabase_all() {

        return database_all;

    }

    public void setDatabase_all(String database_all) {

        this.database_all = database_all;

    }

    public String getServer_status() {

        return server_status;

    }

    public void setServer_status(String server_status) {

        this.server_status = server_status;

    }

    public String getTranscode() {

        return transcode;

    }

    public void setTranscode(String transcode) {

        this.transcode = transcode;

    }

    public InfoAppsStorage getSdb_database() {

        return sdb_database;

    }

    public void setSdb_database(InfoAppsStorage sdb_database) {

        this.sdb_database = sdb_database;

    }

    public InfoAppsStorage getSda4_database() {

        return sda4_database;

    }

    public void setSda4_database(InfoAppsStorage sda4_database) {

        this.sda4_database = sda4_database;

    }

    public ArrayList<InfoAppsUsb> getUsb_database() {

        // A null list yields a new empty list that is not stored in the field, so items added to
        // that returned list are lost unless a list was set first.
        return usb_database == null ? new ArrayList<InfoAppsUsb>() : usb_database;

    }

    public void setUsb_database(ArrayList<InfoAppsUsb> usb_database) {

        this.usb_database = usb_database;

    }

    public String getStatus_connect() {

        return status_connect;

    }

    public void setStatus_connect(String status_connect) {

        this.status_connect = status_connect;

    }

}
