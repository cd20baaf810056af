package com.melvinix.vitos.info;

import android.content.Context;
import android.text.TextUtils;

import com.melvinix.vitos.R;

/**
 * One partition of a USB drive, chosen by its id.
 */
public class InfoUsbPartition {

    private int id;
    private String label;
    /**
     * Size, used and available space stay as the device's text, and no unit is parsed here.
     */
    private String size;
    private String used;
    private String avail;

    public int getId() {
        return id;
    }

    /**
     * A missing label gives an empty string, and an empty label the "no label" text, as in
     * InfoAppsUsbChildren.
     */
    public String getLabel(Context context) {
        // The null check must come first, because TextUtils.isEmpty is also true for null and
        // would otherwise show the "no label" text.
        if (label == null) return "";
        return TextUtils.isEmpty(label) ? context.getString(R.string.vit_importer_label_no) : label;
    }

    public String getSize() {
        return size;
    }

    public String getUsed() {
        return used;
    }

    public String getAvail() {
        return avail;
    }

}
