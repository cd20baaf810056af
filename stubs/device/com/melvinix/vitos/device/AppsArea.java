// Plain stand-in of a VitOS device for the tests and the start; not a rebuild of the device.
package com.melvinix.vitos.device;

import java.util.HashMap;
import java.util.Map;

import static com.melvinix.vitos.device.StandInDevice.NOT_INSTALLED;
import static com.melvinix.vitos.device.StandInDevice.map;
import static com.melvinix.vitos.device.StandInDevice.ok;

/**
 * The app screens of Spotify Connect, AirPlay, NAA, Player and Qobuz Connect: <app>=all (JsonApps,
 * with the DAC fields) and the commands under the manage key (JsonManage): install,
 * install_cancel, start, stop, restart, uninstall, device_name_set&device_name=..., and NAA's
 * status_connect and stop_other. An install moves one step on each status read: downloading
 * 0% to 75%, then ready (6), then running; an uninstall (7) ends at the next read. A started app
 * takes the DAC, a stopped one gives it back.
 */
class AppsArea implements Area {
    /** Status key, manage key and the app's id in the device's list. */
    private static final String[][] APPS = {
            {"spotify", "spotify_manage", "spotify-connect"},
            {"airplay", "airplay_manage", "shairport-sync"},
            {"networkaudio", "networkaudio", "networkaudio"},
            {"vitos_player", "vitos_player", "vitos_player"},
            {"qobuz-connect", "qobuz-connect", "qobuz-connect"}};
    private static final int DOWNLOAD_STEP = 25;

    private final StandInDevice d;
    /** Per app id: the installed version and the name it shows on the network. */
    private final Map<String, String> mVersions = new HashMap<>();
    private final Map<String, String> mDeviceNames = new HashMap<>();

    AppsArea(StandInDevice device) {
        d = device;
        for (String[] app : APPS) {
            mVersions.put(app[2], "1.0.0");
            mDeviceNames.put(app[2], device.name);
        }
    }

    @Override
    public Map<String, Object> answer(Map<String, String> q) {
        for (String[] keys : APPS) {
            StandInDevice.App app = d.app(keys[2]);
            if (app == null) continue;
            if ("all".equals(q.get(keys[0]))) return status(keys[0], app);
            String command = q.get(keys[1]);
            if (command != null) return command(app, command, q);
        }
        return null;
    }

    private Map<String, Object> status(String key, StandInDevice.App app) {
        Map<String, Object> details = map("status", app.status,
                "message", app.status == 2 ? app.message : (app.install ? mVersions.get(app.id) : null),
                "device_name", mDeviceNames.get(app.id));
        if ("networkaudio".equals(app.id)) details.put("status_connect", connectStatus(app));
        Map<String, Object> answer = d.putDac(ok("status", 0, "message", "", key, details));
        step(app);
        return answer;
    }

    /** One step of an install or uninstall in progress. */
    private void step(StandInDevice.App app) {
        if (app.status == 2) {
            int progress = Integer.parseInt(app.message) + DOWNLOAD_STEP;
            if (progress < 100) {
                app.message = String.valueOf(progress);
            } else {
                app.status = 6;
                app.message = null;
            }
        } else if (app.status == 6) {
            app.install = true;
            start(app);
        } else if (app.status == 7) {
            stop(app);
            app.status = NOT_INSTALLED;
            app.install = false;
        }
    }

    private Map<String, Object> command(StandInDevice.App app, String command, Map<String, String> q) {
        boolean installed = app.install && (app.status == 0 || app.status == 1);
        switch (command) {
            case "install":
                if (app.install || app.status == 2 || app.status == 7) return failed("already installed");
                app.status = 2;
                app.message = "0";
                return done();
            case "install_cancel":
                if (app.status != 2) return failed("not downloading");
                app.status = NOT_INSTALLED;
                app.message = null;
                return done();
            case "start":
            case "restart":
                if (!installed) return failed("not installed");
                start(app);
                return done();
            case "stop":
                if (!installed) return failed("not installed");
                stop(app);
                return done();
            case "uninstall":
                if (!installed) return failed("not installed");
                app.status = 7;
                return done();
            case "device_name_set":
                String name = q.getOrDefault("device_name", "").trim();
                if (!installed || name.isEmpty()) return failed("no name");
                mDeviceNames.put(app.id, name);
                return done();
            case "status_connect":
                return ok("status", 0, "message", connectStatus(app));
            case "stop_other":
                StandInDevice.App other = d.dacUser == null ? null : d.app(d.dacUser);
                if (other == null || other == app) return failed("no other user");
                stop(other);
                if (app.status == 0) d.dacUser = app.id;
                return done();
            default:
                return failed("unknown command");
        }
    }

    private void start(StandInDevice.App app) {
        app.status = 0;
        if (d.dacName != null) d.dacUser = app.id;
    }

    private void stop(StandInDevice.App app) {
        if (app.status == 0) app.status = 1;
        if (app.id.equals(d.dacUser)) d.dacUser = null;
    }

    /** NAA waits for an HQPlayer server while it runs; none is on this network. */
    private static String connectStatus(StandInDevice.App app) {
        return app.status == 0 ? "WAITING" : "STOPPED";
    }

    private static Map<String, Object> done() {
        return ok("status", 0, "message", "");
    }

    private static Map<String, Object> failed(String message) {
        return ok("status", 1, "message", message);
    }
}
