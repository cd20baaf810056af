// Plain stand-in of a VitOS device for the tests and the start; not a rebuild of the device.
package com.melvinix.vitos.device;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import static com.melvinix.vitos.device.StandInDevice.map;
import static com.melvinix.vitos.device.StandInDevice.ok;

/**
 * The apps asked for by application=X (mpd, minimserver, minidlna): application=X alone answers
 * JsonApps with the app under key X; application=X&control=... (JsonManage, or
 * JsonMinimserverSkipped for vitos_skipped_list) changes the app's state. Status, install and
 * the download percent (message) are the device's app entries; the rest is kept here per app.
 */
public class ApplicationArea implements Area {
    /** Bits;kHz of a custom transcode value, or one of the fixed choices 0, 1 and 2. */
    private static final Pattern TRANSCODE = Pattern.compile("^([012]|(16|24|32);\\d+)$");

    /** The apps' own state, by application id. */
    public final Map<String, Server> servers = new LinkedHashMap<>();
    private final StandInDevice d;

    ApplicationArea(StandInDevice device) {
        d = device;
        servers.put("mpd", new Server("0.23.5", d.name, null));
        Server minim = new Server("2.2", "MinimServer[" + d.name + "]", "pcm=2&dsf=2&dff=1");
        minim.skippedFiles.add("/mnt/sdb/Music/Demo/01 Intro.wma");
        minim.skippedFiles.add("/mnt/sdb/Music/Demo/02 Broken.flac");
        minim.skippedPlaylists.add("/mnt/sdb/Music/Playlists/Old.m3u");
        servers.put("minimserver", minim);
        servers.put("minidlna", new Server("1.3.3", d.name, "pcm=0&dsd=0"));
    }

    @Override
    public Map<String, Object> answer(Map<String, String> q) {
        String id = q.get("application");
        Server server = id == null ? null : servers.get(id);
        StandInDevice.App app = id == null ? null : d.app(id);
        if (server == null || app == null) return null;
        String control = q.get("control");
        if (control == null) {
            Map<String, Object> answer = d.putDac(ok("status", 0, "message", ""));
            answer.put(id, details(app, server));
            advance(app);
            return answer;
        }
        switch (control) {
            case "install":
                if (app.install || app.status == 2 || app.status == 7) return manage(1, "already installed");
                app.status = 2;
                app.message = "0";
                return manage(0, "");
            case "install_cancel":
                if (app.status != 2) return manage(1, "not downloading");
                app.status = StandInDevice.NOT_INSTALLED;
                app.message = null;
                return manage(0, "");
            case "start":
            case "restart":
                if (!app.install) return manage(1, "not installed");
                start(app);
                return manage(0, "");
            case "stop":
                if (!app.install) return manage(1, "not installed");
                stop(app);
                return manage(0, "");
            case "uninstall":
                if (!app.install) return manage(1, "not installed");
                app.status = 7;
                return manage(0, "");
            case "device_name_set":
                String name = q.getOrDefault("device_name", "").trim();
                if (name.isEmpty()) return manage(1, "empty name");
                server.deviceName = name;
                return manage(0, "");
            case "vitos_dlna_status":
                return manage(app.status == 0 ? 0 : 1, "");
            case "vitos_usb_status_set":
                return usbStatusSet(server, q);
            case "vitos_rescan":
                return manage(app.status == 0 ? 0 : 1, "");
            case "vitos_database_clear":
                server.skippedFiles.clear();
                server.skippedPlaylists.clear();
                return manage(0, "");
            case "vitos_transcode_set":
                return transcodeSet(id, server, q);
            case "vitos_skipped_list":
                return ok("skipped_list", map("file", files(server.skippedFiles),
                        "file_num", server.skippedFiles.size(),
                        "m3u", files(server.skippedPlaylists),
                        "m3u_num", server.skippedPlaylists.size()));
            default:
                return null;
        }
    }

    /** The app as InfoAppsDetails reads it; message is the version, or the download percent. */
    private Map<String, Object> details(StandInDevice.App app, Server server) {
        Map<String, Object> details = map("status", app.status,
                "message", app.status == 2 ? app.message : server.version,
                "device_name", server.deviceName, "transcode", server.transcode,
                "usb_database", server.usb);
        if (d.sdb != null) details.put("sdb_database", storage(d.sdb));
        if (d.sda != null) details.put("sda4_database", storage(d.sda));
        return details;
    }

    /** A disk as InfoAppsStorage reads it: ratio there is the free share. */
    private static Map<String, Object> storage(StandInDevice.Disk disk) {
        int used;
        try {
            used = Integer.parseInt(disk.ratio);
        } catch (NumberFormatException e) {
            used = 0;
        }
        return map("status", disk.status, "size", disk.size, "size_show", disk.size_show,
                "ratio", String.valueOf(100 - used), "available", disk.available, "all", disk.all);
    }

    /**
     * One step at each status read: a download goes 0%, 50%, ready (6), running; an uninstall (7)
     * ends.
     */
    private void advance(StandInDevice.App app) {
        if (app.status == 2) {
            int progress = Integer.parseInt(app.message) + 50;
            app.message = progress < 100 ? String.valueOf(progress) : null;
            if (progress >= 100) app.status = 6;
        } else if (app.status == 6) {
            app.install = true;
            start(app);
        } else if (app.status == 7) {
            stop(app);
            app.status = StandInDevice.NOT_INSTALLED;
            app.install = false;
        }
    }

    /** A started app that can use the DAC takes it; a stopped one gives it back. */
    private void start(StandInDevice.App app) {
        app.status = 0;
        if (d.dacName != null && d.dacApps().contains(app)) d.dacUser = app.id;
    }

    private void stop(StandInDevice.App app) {
        if (app.status == 0) app.status = 1;
        if (app.id.equals(d.dacUser)) d.dacUser = null;
    }

    /** select 0 not used, 1 music, 2 music and database (partition status 0, 1, 3). */
    private static Map<String, Object> usbStatusSet(Server server, Map<String, String> q) {
        int select;
        try {
            select = Integer.parseInt(q.getOrDefault("select", ""));
        } catch (NumberFormatException e) {
            select = -1;
        }
        if (select < 0 || select > 2) return manage(1, "bad select");
        for (Usb usb : server.usb) {
            if (!usb.ptuuid.equals(q.get("ptuuid"))) continue;
            for (Partition partition : usb.children) {
                if (partition.uuid.equals(q.get("uuid"))) {
                    partition.status = select == 2 ? 3 : select;
                    return manage(0, "");
                }
            }
        }
        return manage(1, "no such partition");
    }

    private static Map<String, Object> transcodeSet(String id, Server server, Map<String, String> q) {
        if (q.containsKey("expert")) {
            String expert = q.get("expert").trim();
            if (expert.isEmpty()) return manage(1, "empty expert setting");
            server.transcode = "expert=" + expert;
            return manage(0, "");
        }
        String[] keys = "minidlna".equals(id) ? new String[]{"pcm", "dsd"} : new String[]{"pcm", "dsf", "dff"};
        StringBuilder transcode = new StringBuilder();
        for (String key : keys) {
            String value = q.getOrDefault(key, "");
            if (!TRANSCODE.matcher(value).matches()) return manage(1, "bad " + key + " value");
            if (transcode.length() > 0) transcode.append('&');
            transcode.append(key).append('=').append(value);
        }
        server.transcode = transcode.toString();
        return manage(0, "");
    }

    private static List<Map<String, Object>> files(List<String> paths) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String path : paths) list.add(map("file", path));
        return list;
    }

    private static Map<String, Object> manage(int status, String message) {
        return ok("status", status, "message", message);
    }

    /** What one app keeps besides its status. */
    public static class Server {
        public String version;
        public String deviceName;
        /** pcm=..&dsf=..&dff=.. (MinimServer), pcm=..&dsd=.. (MiniDLNA) or expert=... */
        public String transcode;
        public final List<String> skippedFiles = new CopyOnWriteArrayList<>();
        public final List<String> skippedPlaylists = new CopyOnWriteArrayList<>();
        /** USB drives the app serves music from, as InfoAppsUsb reads them. */
        public final List<Usb> usb = new CopyOnWriteArrayList<>();

        Server(String version, String deviceName, String transcode) {
            this.version = version;
            this.deviceName = deviceName;
            this.transcode = transcode;
        }
    }

    public static class Usb {
        public String serial;
        public String model;
        public String ptuuid;
        public final List<Partition> children = new CopyOnWriteArrayList<>();

        public Usb(String serial, String model, String ptuuid) {
            this.serial = serial;
            this.model = model;
            this.ptuuid = ptuuid;
        }
    }

    /** status: 0 not used, 1 music, 2 music (applying), 3 music and database, 4 (applying). */
    public static class Partition {
        public int index;
        public String uuid;
        public String label;
        public String fssize;
        public String mountpoint;
        public int status;

        public Partition(int index, String uuid, String label, String fssize) {
            this.index = index;
            this.uuid = uuid;
            this.label = label;
            this.fssize = fssize;
            mountpoint = "/mnt/usb/" + uuid;
        }
    }
}
