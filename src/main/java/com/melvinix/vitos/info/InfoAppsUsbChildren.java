/*
 * Holds one USB entry's index, uuid, label, size, mount point and integer status. Two getters take
 * an Android Context to turn raw values into display text: the label falls back to a localized
 * string when empty, and the status indexes a localized string array.
 */
package com.melvinix.vitos.info;

import android.content.Context;
import android.text.TextUtils;

import com.melvinix.vitos.R;

public class InfoAppsUsbChildren {

    private int index;
    private String uuid;
    private String label;
    private String fssize;
    private String mountpoint;
    private int status;

    public int getIndex() {

        return index;

    }

    public void setIndex(int index) {

        this.index = index;

    }

    public String getUuid() {

        return uuid;

    }

    public void setUuid(String uuid) {

        this.uuid = uuid;

    }

    /**
     * A null label gives "", an empty label gives the vit_importer_label_no text, and any other
     * label is returned as is; null is tested first because TextUtils.isEmpty would also treat
     * null as empty.
     */
    public String getLabel(Context context) {

        if (label == null) return "";

        return TextUtils.isEmpty(label) ? context.getString(R.string.vit_importer_label_no) : label;

    }

    public void setLabel(String label) {

        this.label = label;

    }

    public String getFssize() {

        return fssize;

    }

    public void setFssize(String fssize) {

        this.fssize = fssize;

    }

    public String getMountpoint() {

        return mountpoint;

    }

    public void setMountpoint(String mountpoint) {

        this.mountpoint = mountpoint;

    }

    public int getStatus() {

        return status;

    }

    /**
     * The status indexes the vit_dlna_usb_status array; a status at or past its length is
     * rewritten to 0 in the field itself, so with a three-entry array a status of 5 returns the
     * first entry and getStatus then returns 0.
     */
    public String getStatusStr(Context context) {

        String[] statusTexts = context.getResources().getStringArray(R.array.vit_dlna_usb_status);

        if (status >= statusTexts.length) status = 0;

        return statusTexts[status];

    }

    public void setStatus(int status) {

        this.status = status;

    }

}
