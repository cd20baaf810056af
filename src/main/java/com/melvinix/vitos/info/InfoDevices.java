/*
 * Parcelable device record holding ip, serial, mac, name, version, time, state, several flags,
 * dac_show and device_mode. CREATOR rebuilds an instance through the protected Parcel constructor,
 * which must read fields in exactly the order writeToParcel writes them. The model checks compare
 * device_mode with fixed strings, and getVersionDouble turns the version text into a single
 * number.
 */
package com.melvinix.vitos.info;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.math.BigDecimal;

@SuppressWarnings({"unused", "RedundantSuppression"})
public class InfoDevices implements Parcelable {

    // isZ1Plus, isZ1C and isH05 compare device_mode with these constants ignoring case.
    public static final String Z1_PLUS = "Z1-PLUS";
    public static final String Z1_C = "Z1-C";
    public static final String H05 = "h05";
    public static final String RPI = "Raspberry Pi";

    // createFromParcel delegates to the Parcel constructor and newArray allocates an empty array
    // of the requested size.
    public static final Creator<InfoDevices> CREATOR = new Creator<InfoDevices>() {
        @Override
        public InfoDevices createFromParcel(Parcel in) {
            return new InfoDevices(in);
        }

        @Override
        public InfoDevices[] newArray(int size) {
            return new InfoDevices[size];
        }
    };
    private String ip;

    private String serial;
    private String mac;

    private String name;
    private String version;

    private long time;
    private int state;

    private boolean remote;
    private boolean isFromIp;
    private boolean pi;

    private boolean date;

    private int dac_show;
    private String device_mode;

    // Leaves every field at its Java default (null, 0 or false) for setters to fill.
    public InfoDevices() {


    }

    // Reads five strings, a long, an int, four flag bytes, an int and a final string in
    // writeToParcel's order; reordering one side without the other misassigns every later field.
    protected InfoDevices(Parcel in) {

        ip = in.readString();
        serial = in.readString();
        mac = in.readString();
        name = in.readString();
        version = in.readString();
        time = in.readLong();
        state = in.readInt();
        // Booleans travel as bytes; any non-zero byte reads back as true.
        remote = in.readByte() != 0;
        isFromIp = in.readByte() != 0;
        pi = in.readByte() != 0;
        date = in.readByte() != 0;
        dac_show = in.readInt();
        device_mode = in.readString();

    }

    public String getIp() {

        return ip;

    }

    public void setIp(String ip) {

        this.ip = ip;

    }

    public String getSerial() {

        return serial;

    }

    public void setSerial(String serial) {

        this.serial = serial;

    }

    public String getMac() {

        return mac;

    }

    public void setMac(String mac) {

        this.mac = mac;

    }

    public String getName() {

        return name;

    }

    public void setName(String name) {

        this.name = name;

    }

    public String getVersion() {

        return version;

    }

    public void setVersion(String version) {

        this.version = version;

    }

    // Takes the text after the first "-", splits it on dots and weighs the parts as major×1000 +
    // minor + patch×0.00001, so "v-1.2.3" gives 1000 + 2 + 0.00003 = 1002.00003. Parts past the
    // third are ignored; a null version, no "-", fewer than three parts or a non-numeric part all
    // throw inside the try and give 0.0.
    public double getVersionDouble() {

        try {

            String[] parts = version.split("-")[1].split("\\.");

            BigDecimal d0 = new BigDecimal(parts[0]).multiply(new BigDecimal("1000"));
            BigDecimal d1 = new BigDecimal(parts[1]);
            BigDecimal d2 = new BigDecimal(parts[2]).multiply(new BigDecimal("0.00001"));

            return d0.add(d1).add(d2).doubleValue();

        } catch (Exception e) {

            return 0.0;

        }

    }

    public long getTime() {

        return time;

    }

    public void setTime(long time) {

        this.time = time;

    }

    public int getState() {

        return state;

    }

    public void setState(int state) {

        this.state = state;

    }

    public boolean isRemote() {

        return remote;

    }

    public void setRemote(boolean remote) {

        this.remote = remote;

    }

    public boolean isFromIp() {

        return isFromIp;

    }

    public void setFromIp(boolean fromIp) {

        isFromIp = fromIp;

    }

    public boolean isPi() {

        return pi;

    }

    public void setPi(boolean pi) {

        this.pi = pi;

    }

    public boolean isDate() {

        return date;

    }

    public void setDate(boolean date) {

        this.date = date;

    }

    public int getDac_show() {

        return dac_show;

    }

    public void setDac_show(int dac_show) {

        this.dac_show = dac_show;

    }

    // Case-sensitive match on "nuprime"; TextUtils.equals returns false for a null device_mode
    // instead of throwing.
    public boolean isNuprime() {

        return TextUtils.equals("nuprime", device_mode);

    }

    public void setDevice_mode(String device_mode) {

        this.device_mode = device_mode;

    }

    public String getDevice_mode() {

        return device_mode;

    }

    public boolean isZ1Plus() {

        return Z1_PLUS.equalsIgnoreCase(device_mode);

    }

    public boolean isZ1C() {

        return Z1_C.equalsIgnoreCase(device_mode);

    }

    public boolean isH05() {

        return H05.equalsIgnoreCase(device_mode);

    }

    // Unlike the Z1 and h05 checks, this match is case-sensitive, so "v12" does not count.
    public boolean isV12() {

        return TextUtils.equals("V12", device_mode);

    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    // The write order here defines what the Parcel constructor reads back; a new field must go at
    // the same position in both.
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(ip);
        dest.writeString(serial);
        dest.writeString(mac);
        dest.writeString(name);
        dest.writeString(version);
        dest.writeLong(time);
        dest.writeInt(state);
        dest.writeByte((byte) (remote ? 1 : 0));
        dest.writeByte((byte) (isFromIp ? 1 : 0));
        dest.writeByte((byte) (pi ? 1 : 0));
        dest.writeByte((byte) (date ? 1 : 0));
        dest.writeInt(dac_show);
        dest.writeString(device_mode);

    }

}
