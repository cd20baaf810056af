/*
 * Stores app state in the default MMKV instance. The connected device is kept as Gson JSON, and
 * saving or removing it also sets or clears the application base URL. License time and the trial
 * flag are stored under keys suffixed with that device's MAC, so each device keeps its own values;
 * with no saved device, reads return defaults and writes do nothing. The Context parameters are
 * not used.
 */
package com.melvinix.vitos.tools;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;
import com.melvinix.vitos.VitApplication;
import com.melvinix.vitos.info.InfoDevices;

public class ToolSave {

    private final static String KEY_DEVICE = "VIT_DEVICE_INFO";
    private final static String KEY_APP_FIRST_OPEN = "VIT_APP_FIRST_OPEN";
    private final static String KEY_LICENSE_TIME = "KEY_LICENSE_TIME";
    private final static String KEY_LICENSE_IS_TRY = "KEY_LICENSE_IS_TRY";

    public static InfoDevices getInfoDevice() {
        return getInfoDevice(null);
    }

    /**
     * Returns null when nothing is saved and also when the JSON fails to parse, because the
     * exception is swallowed with info still null.
     */
    public static InfoDevices getInfoDevice(Context context) {
        InfoDevices info = null;
        try {
            String infoJson = MMKV.defaultMMKV().getString(KEY_DEVICE, "");
            if (TextUtils.isEmpty(infoJson)) {
                return null;
            }
            Gson gson = new Gson();
            info = gson.fromJson(infoJson, InfoDevices.class);
        } catch (Exception e) {
        }
        return info;
    }

    public static boolean isH05(Context context) {
        InfoDevices info = getInfoDevice(context);
        // False when no device is saved or it cannot be parsed.
        return info != null && info.isH05();
    }

    public static void removeInfoDevice() {
        VitApplication.setBaseUrl(null);
        MMKV.defaultMMKV().remove(KEY_DEVICE).apply();
    }

    public static void putInfoDevice(InfoDevices info) {
        VitApplication.setBaseUrl("http://" + info.getIp() + "/");

        final Gson gson = new Gson();
        String infoJson = gson.toJson(info);
        MMKV.defaultMMKV()
                .putString(KEY_DEVICE, infoJson)
                .apply();
    }

    /**
     * 第一次打开软件
     *
     * @return true 是 false 否
     */
    public static boolean isFirstOpen(Context context) {
        // Defaults to true both when the flag is missing and when reading it throws.
        boolean isFirst = true;
        try {
            isFirst = MMKV.defaultMMKV().getBoolean(KEY_APP_FIRST_OPEN, true);
        } catch (Exception e) {
        }
        return isFirst;
    }

    /**
     * 标记为已打开过
     */
    public static void changeFirstOpen(Context context) {
        MMKV.defaultMMKV().putBoolean(KEY_APP_FIRST_OPEN, false).apply();
    }

    /**
     * 获取授权时间
     *
     * @return time
     */
    public static long getLicenseTime() {
        try {
            InfoDevices info = getInfoDevice();
            if (info != null) {
                String mac = info.getMac();
                // The key is the prefix concatenated with the MAC; a null MAC yields the literal
                // suffix "null".
                return MMKV.defaultMMKV().getLong(KEY_LICENSE_TIME + mac, 0);
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * 获取是否是试用软件
     *
     * @return true 是 false 否
     */
    public static boolean getLicenseIsTry() {
        try {
            InfoDevices info = getInfoDevice();
            if (info != null) {
                String mac = info.getMac();
                return MMKV.defaultMMKV().getBoolean(KEY_LICENSE_IS_TRY + mac, false);
            }
        } catch (Exception e) {
        }
        // False when no device is saved or an exception occurs.
        return false;
    }

    /**
     * 设置授权信息的时间与是否是试用
     *
     * @param time  时间
     * @param isTry 是试用吗
     */
    public static void setLicenseTime(long time, boolean isTry) {
        try {
            // Requires a device saved earlier through putInfoDevice; without one the license
            // values are silently not stored.
            InfoDevices info = getInfoDevice();
            if (info != null) {
                String mac = info.getMac();
                MMKV.defaultMMKV().putLong(KEY_LICENSE_TIME + mac, time);
                MMKV.defaultMMKV().putBoolean(KEY_LICENSE_IS_TRY + mac, isTry);
            }
        } catch (Exception e) {
        }
    }
}
