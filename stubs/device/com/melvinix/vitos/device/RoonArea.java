// Plain stand-in of a VitOS device for the tests and the start; not a rebuild of the device.
package com.melvinix.vitos.device;

import java.util.Locale;
import java.util.Map;

import static com.melvinix.vitos.device.StandInDevice.NOT_INSTALLED;
import static com.melvinix.vitos.device.StandInDevice.map;
import static com.melvinix.vitos.device.StandInDevice.ok;

/**
 * Roon Server (the device's "roonserver" app) and Roon Bridge: roon=all and roon_bridge=all
 * (JsonRoon, the state under "roon"), roon_manage=... and roon_bridge_manage=... (JsonManage):
 * install, install_cancel, start, stop, restart, uninstall, and for the server clear (its
 * database). An install downloads for DOWNLOAD_MS, is ready (status 6) for READY_MS, then runs;
 * an uninstall takes UNINSTALL_MS. The state follows the clock when the next Roon request comes.
 */
class RoonArea implements Area {
    static final long DOWNLOAD_MS = 2000;
    static final long READY_MS = 3000;
    static final long UNINSTALL_MS = 1500;
    /** Below this share (percent) of free database space the database status is 1, insufficient. */
    static final int LOW_SCALE = 10;

    private final StandInDevice d;
    private final Roon mServer = new Roon();
    private final Roon mBridge = new Roon();
    // The Roon database in GB: nearly full until cleared
    private final double mDbAll = 32;
    private double mDbUsed = 30.4;

    RoonArea(StandInDevice device) {
        d = device;
        mBridge.app = new StandInDevice.App("roonbridge", NOT_INSTALLED, false);
        mBridge.version = "1.8";
    }

    @Override
    public Map<String, Object> answer(Map<String, String> q) {
        // The server is the device's shared app entry, also read by device=all
        mServer.app = d.app("roonserver");
        mServer.version = d.roonVersion;
        mServer.settle();
        mBridge.settle();
        if ("all".equals(q.get("roon"))) {
            Map<String, Object> answer = ok("status", 0, "message", "");
            if (mServer.app != null) answer.put("roon", database(mServer.status()));
            return d.putDac(answer);
        }
        if ("all".equals(q.get("roon_bridge"))) {
            return ok("status", 0, "message", "", "roon", mBridge.status());
        }
        String command = q.get("roon_manage");
        if (command != null) {
            if (mServer.app == null) return ok("status", 1, "message", "no Roon Server");
            if ("clear".equals(command)) {
                if (!mServer.installed()) return ok("status", 1, "message", "not installed");
                mDbUsed = 0.2;
                return ok("status", 0, "message", "");
            }
            return mServer.manage(command);
        }
        command = q.get("roon_bridge_manage");
        return command == null ? null : mBridge.manage(command);
    }

    private Map<String, Object> database(Map<String, Object> roon) {
        double free = mDbAll - mDbUsed;
        int scale = (int) Math.round(free * 100 / mDbAll);
        roon.put("database_status", scale < LOW_SCALE ? 1 : 0);
        roon.put("database_available", String.format(Locale.US, "%.1f GB", free));
        roon.put("database_scale", scale);
        roon.put("database_all", String.format(Locale.US, "%.0f GB", mDbAll));
        return roon;
    }

    /** One Roon app, with the time its download or uninstall began. */
    private static class Roon {
        StandInDevice.App app;
        String version;
        long since;

        boolean installed() {
            return app.status == 0 || app.status == 1;
        }

        /** InfoRoon's fields; message is the download progress in status 2, else the version. */
        Map<String, Object> status() {
            String message = 2 == app.status
                    ? String.valueOf(Math.min(99, (System.currentTimeMillis() - since) * 100 / DOWNLOAD_MS))
                    : version;
            return map("status", app.status, "uninstall", installed() ? 1 : 0, "message", message);
        }

        /** Status 0 when done, 1 when refused in this state, null for an unknown command. */
        Map<String, Object> manage(String command) {
            int from = app.status;
            switch (command) {
                case "install":
                    if (NOT_INSTALLED != from && 5 != from) break;
                    app.status = 2;
                    since = System.currentTimeMillis();
                    return ok("status", 0, "message", "");
                case "install_cancel":
                    if (2 != from) break;
                    app.status = NOT_INSTALLED;
                    return ok("status", 0, "message", "");
                case "start":
                case "restart":
                case "stop":
                    if (!installed()) break;
                    app.status = "stop".equals(command) ? 1 : 0;
                    return ok("status", 0, "message", "");
                case "uninstall":
                    if (!installed()) break;
                    app.status = 7;
                    since = System.currentTimeMillis();
                    return ok("status", 0, "message", "");
                default:
                    return null;
            }
            return ok("status", 1, "message", "not possible in status " + from);
        }

        /** Moves a download on to ready and running, and an uninstall to not installed. */
        void settle() {
            if (app == null) return;
            long elapsed = System.currentTimeMillis() - since;
            if (2 == app.status && elapsed >= DOWNLOAD_MS) {
                app.status = 6;
                app.install = true;
            }
            if (6 == app.status && elapsed >= DOWNLOAD_MS + READY_MS) app.status = 0;
            if (7 == app.status && elapsed >= UNINSTALL_MS) {
                app.status = NOT_INSTALLED;
                app.install = false;
            }
        }
    }
}
