/*
 * Describes a block device with tran, path, ptuuid, vendor, model and a list of child entries, and
 * inherits the serial helpers from InfoDiskBase. Getters return fields as set, except that the
 * child list is never null, and isE1 combines two fields into one model test.
 */
package com.melvinix.vitos.info;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unused"})
public class InfoBlock extends InfoDiskBase {

    /*
     * info of block
     * */

    private String tran;
    private String path;
    private String ptuuid;
    private String vendor;
    private String model;

    // getChildren returns a fresh empty list, not stored, when this field is null.
    private List<InfoBlockChildren> children;

    public String getTran() {

        return tran;

    }

    public void setTran(String tran) {

        this.tran = tran;

    }

    public String getPath() {

        return path;

    }

    public void setPath(String path) {

        this.path = path;

    }

    public String getPtuuid() {

        return ptuuid;

    }

    public void setPtuuid(String ptuuid) {

        this.ptuuid = ptuuid;

    }

    public String getVendor() {

        return vendor;

    }

    public void setVendor(String vendor) {

        this.vendor = vendor;

    }

    public String getModel() {

        return model;

    }

    public void setModel(String model) {

        this.model = model;

    }

    public List<InfoBlockChildren> getChildren() {

        return children == null ? new ArrayList<InfoBlockChildren>() : children;

    }

    public void setChildren(List<InfoBlockChildren> children) {

        this.children = children;

    }

    // True only when tran is exactly "usb" and model is exactly "Angel_E1"; both tests are
    // case-sensitive, and a null field gives false because the literal is the receiver. This model
    // string differs from InfoDiskBase.e1.
    public boolean isE1() {
        return "usb".equals(getTran()) && "Angel_E1".equals(getModel());
    }

}
