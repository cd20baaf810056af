package com.melvinix.vitos.info;

import java.util.ArrayList;

/**
 * A USB drive that an app can use, with its partitions.
 */
public class InfoAppsUsb extends InfoDiskBase {

    private String model;
    private String ptuuid;
    private ArrayList<InfoAppsUsbChildren> children;

    private boolean manyE1;

    // When several E1 drives are attached, the E1 model gets the serial tail added, as in
    // InfoUsb.
    public String getModel() {
        return manyE1 && e1.equals(model) ? (model + "_" + getSerialTail()) : model;
    }

    public String getPtuuid() {
        return ptuuid;
    }

    public ArrayList<InfoAppsUsbChildren> getChildren() {
        return children == null ? new ArrayList<InfoAppsUsbChildren>() : children;
    }

    public void setManyE1(boolean manyE1) {
        this.manyE1 = manyE1;
    }

}
