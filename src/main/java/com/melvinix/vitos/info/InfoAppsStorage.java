package com.melvinix.vitos.info;

/**
 * Disk space that an app's database uses; ratio is the free percentage.
 */
public class InfoAppsStorage {

    private int status;
    private String size;
    private String size_show;
    private String ratio;
    private String available;
    private String all;

    public int getStatus() {
        return status;
    }

    public String getSize() {
        return size;
    }

    public String getSize_show() {
        return size_show;
    }

    public String getRatio() {
        return ratio;
    }

    public String getAvailable() {
        return available;
    }

    public String getAll() {
        return all;
    }

}
