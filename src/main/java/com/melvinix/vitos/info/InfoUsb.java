/*
 * Describes one USB disk with status, progress, transfer counters, speed, elapsed time, a
 * partition list, name, id and model, inheriting the serial from InfoDiskBase. Most accessors
 * store and return fields unchanged; getModel, getFailed_num and getTimeStr derive display text
 * from several fields, and getPartition never returns null. manyE1 must be set before getModel is
 * called for the serial suffix to appear.
 */
package com.melvinix.vitos.info;

import android.content.Context;
import android.text.TextUtils;

import com.melvinix.vitos.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressWarnings({"unused"})
public class InfoUsb extends InfoDiskBase {

    /*
     * info of usb devices
     * */

    private int status;
    private int enough;
    private String message;

    private int progress;
    private String failed_code;
    private String folder;

    private String name;
    private String id;
    private String model;

    private int choose_id;

    private String time;

    // used, copied, failed, all, avail and speed stay as the supplied strings without parsing.
    private String used;
    private String copied;
    private String failed;
    private String all;

    private String speed;

    private ArrayList<InfoUsbPartition> partition;

    private String avail;
    private String elapsed;

    private String failed_num;

    private boolean manyE1;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    // Appends "_" and the last four serial characters only when manyE1 is set and model equals
    // InfoDiskBase.e1 exactly; serial "SN0042" gives "Silent Angel E1_0042". Otherwise model is
    // returned unchanged, null included.
    public String getModel() {
        return manyE1 && e1.equals(model) ? (model + "_" + getSerialTail()) : model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getUsed() {
        return used;
    }

    public void setUsed(String used) {
        this.used = used;
    }

    public int getEnough() {
        return enough;
    }

    public void setEnough(int enough) {
        this.enough = enough;
    }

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

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getFailed_code() {
        return failed_code;
    }

    public void setFailed_code(String failed_code) {
        this.failed_code = failed_code;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getElapsed() {
        return elapsed;
    }

    public void setElapsed(String elapsed) {
        this.elapsed = elapsed;
    }

    public String getCopied() {
        return copied;
    }

    public void setCopied(String copied) {
        this.copied = copied;
    }

    public String getFailed() {
        return failed;
    }

    public void setFailed(String failed) {
        this.failed = failed;
    }

    public String getAll() {
        return all;
    }

    public void setAll(String all) {
        this.all = all;
    }

    // A null partition list gives a new empty list that is not stored.
    public ArrayList<InfoUsbPartition> getPartition() {
        return partition == null ? new ArrayList<InfoUsbPartition>() : partition;
    }

    public void setPartition(ArrayList<InfoUsbPartition> partition) {
        this.partition = partition;
    }

    public String getAvail() {
        return avail;
    }

    public void setAvail(String avail) {
        this.avail = avail;
    }

    public int getChoose_id() {
        return choose_id;
    }

    public void setChoose_id(int choose_id) {
        this.choose_id = choose_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    // failed_num null with status other than 9 returns message; null with status 9 returns "0"
    // because TextUtils.isEmpty treats null as empty; "" returns "0"; any other value is returned
    // as is.
    public String getFailed_num() {

        return failed_num == null && 9 != getStatus() ? message : TextUtils.isEmpty(failed_num) ? "0" : failed_num;

    }

    public void setFailed_num(String failed_num) {

        this.failed_num = failed_num;

    }

    public boolean isManyE1() {
        return manyE1;
    }

    public void setManyE1(boolean manyE1) {
        this.manyE1 = manyE1;
    }

    public String getTime() {
        return time;
    }

    // time holds whole seconds as text; appending "000" makes milliseconds, so "5" becomes 5000
    // ms. The pattern comes from vit_importer_time and is applied in the default locale and time
    // zone.
    public String getTimeStr(Context context) {

        try {

            Date date = new Date(Long.parseLong(time + "000"));
            String form = context.getString(R.string.vit_importer_time);
            return new SimpleDateFormat(form).format(date);

        } catch (Exception e) {

            // A null time (parsed as "null000"), non-numeric text and an invalid pattern all land
            // here and give "".
            return "";

        }

    }

    public void setTime(String time) {
        this.time = time;
    }

}
