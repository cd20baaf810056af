package com.melvinix.vitos.info;

import android.content.Context;

/**
 * One internal or E1 disk; status 0 means usable, and only then are all, available and ratio
 * (the free percentage) sent.
 */
public class InfoSataItem extends InfoDiskBase {

    private int status;
    private String size;
    private String size_show;
    private String block_size;
    private String model;
    private String all;
    private String available;
    private String ratio;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getSizeShow() {
        return size_show;
    }

    public String getBlockSize() {
        return block_size;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    // With several E1 drives the serial tail is added, so each drive gets its own title.
    public String getE1Title(Context context, boolean single) {
        return single ? model : (model + "_" + getSerialTail());
    }

    public void setAll(String all) {
        this.all = all;
    }

    public String getAvailable() {
        return available;
    }

    public void setAvailable(String available) {
        this.available = available;
    }

    public String getRatio() {
        return ratio;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

}
