// Plain stand-in of a VitOS device for the tests and the start; not a rebuild of the device.
package com.melvinix.vitos.device;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.melvinix.vitos.device.StandInDevice.map;
import static com.melvinix.vitos.device.StandInDevice.ok;

/**
 * USB import and backup, and the internal disk: usb=all|progress|details|failed and
 * usb=backup|backup_progress|backup_details|backup_failed (JsonUsb, JsonImportFailed, the state
 * under "usb"), storage_manage=import|backup|import_cancel|format (JsonManage; a refusal carries
 * its code in "message"), and sata=sdb with or without device=device_name (ColverSdb).
 * A job moves one step on each usb request of its own: scanning, then copying a quarter of its
 * files per step, reporting, ended. An import copies the chosen partition's files into the
 * library (files that are not music fail, code 5); a backup copies the library to the chosen
 * partition (on vfat, names with characters FAT refuses fail, code 6); a stick pulled out ends
 * the job as unplugged (420). A format takes FORMAT_POLLS sata=sdb requests and empties the
 * library. The usb view is also written to the device's usbImport and backup, which device=all
 * reports after computing them anew.
 */
public class StorageArea implements Area {
    public static final int COPY_STEPS = 4;
    public static final int FORMAT_POLLS = 3;
    public static final int PAGE = 20;
    /** Size of one music file in MB, for the space checks. */
    public static final int FILE_MB = 40;
    static final Set<String> MUSIC = Set.of("flac", "wav", "mp3", "m4a", "aiff", "dsf", "dff", "ape", "ogg");

    private final StandInDevice d;
    /** The USB stick plugged in; null when there is none. */
    public Stick stick = new Stick("sdc", "SanDisk Ultra", "4C530001230918",
            new Partition(1, "DOCS", "exfat", 0.1, "manual.pdf", "notes.txt"),
            new Partition(2, "MUSIC", "vfat", 16, "Album/01 Intro.flac", "Album/02 Song.flac",
                    "Album/03 Outro.flac", "Album/cover.jpg"));
    /** Paths of the music files on the internal disk. */
    public final List<String> library = new CopyOnWriteArrayList<>(List.of(
            "Jazz/01 Blue.flac", "Jazz/02 Green.flac", "Rock/01 Loud.flac", "Rock/02 Louder.flac"));
    public String speed = "28 MB/s";
    public final Job importJob = new Job();
    public final Job backupJob = new Job();
    private int mFormatPolls;

    StorageArea(StandInDevice device) {
        d = device;
    }

    @Override
    public Map<String, Object> answer(Map<String, String> q) {
        if ("sdb".equals(q.get("sata"))) return sdb(q.containsKey("device"));
        String usb = q.get("usb");
        if (usb != null) {
            boolean backup = usb.startsWith("backup");
            Job job = backup ? backupJob : importJob;
            if (usb.endsWith("failed")) return failed(job, Integer.parseInt(q.getOrDefault("page", "1")));
            if (q.containsKey("choose_id") && !job.active()) job.chooseId = Integer.parseInt(q.get("choose_id"));
            if (job.active() && stick == null) {
                job.status = 1;
                job.failedCode = "420";
            }
            if (job.active()) step(job, backup);
            return ok("usb", report(backup));
        }
        String manage = q.get("storage_manage");
        if ("import".equals(manage) || "backup".equals(manage)) {
            boolean backup = "backup".equals(manage);
            if (q.containsKey("choose_id")) (backup ? backupJob : importJob).chooseId = Integer.parseInt(q.get("choose_id"));
            int refused = start(backup, q.get("usb_name"), q.get("app_time"));
            return ok("status", refused == 0 ? 0 : 1, "message", refused == 0 ? "" : String.valueOf(refused));
        }
        if ("import_cancel".equals(manage)) {
            Job job = importJob.active() ? importJob : backupJob.active() ? backupJob : null;
            if (job == null) return ok("status", 1, "message", "nothing to stop");
            job.status = 1;
            job.failedCode = "410";
            return ok("status", 0, "message", "");
        }
        if ("format".equals(manage)) {
            if (d.sdb == null) return ok("status", 5, "message", "no disk");
            if (d.sdb.status == 2 || importJob.active() || backupJob.active()) return ok("status", 902, "message", "busy");
            d.sdb.status = 2;
            mFormatPolls = FORMAT_POLLS;
            return ok("status", 0, "message", "");
        }
        return null;
    }

    /** The view of usb=all or usb=backup, also written to the device's usbImport or backup (if it has one). */
    Map<String, Object> report(boolean backup) {
        Job job = backup ? backupJob : importJob;
        Map<String, Object> view = view(job, backup);
        StandInDevice.Usb shown = backup ? d.backup : d.usbImport;
        if (shown == null) return view;
        shown.status = (int) view.get("status");
        shown.message = (String) view.get("message");
        shown.model = (String) view.get("model");
        shown.serial = (String) view.get("serial");
        shown.progress = (int) view.get("progress");
        shown.failed_code = job.failedCode;
        shown.failed_num = String.valueOf(job.failed.size());
        shown.time = String.valueOf(job.time);
        return view;
    }

    /** 0 when the job starts, else the code of the refusal. */
    private int start(boolean backup, String usbName, String appTime) {
        Job job = backup ? backupJob : importJob;
        if (stick == null || !stick.name.equals(usbName)) return 801;
        if (d.sdb == null || d.sdb.status != 0) return 901;
        if ((backup ? importJob : backupJob).active()) return 903;
        if (job.active()) return 904;
        Partition p = chosen(job);
        List<String> files = new ArrayList<>(backup ? library : p.files);
        if (backup) {
            if (files.isEmpty()) return 805;
            if (p.availGb() < gb(files.size())) return 803;
        } else {
            if (p.music() == 0) return 803;
            if (!enough(p)) return 805;
        }
        job.files = files;
        job.done = 0;
        job.copied = 0;
        job.failed.clear();
        job.failedCode = null;
        job.current = "";
        job.scanned = false;
        job.folder = backup ? "/" + p.label + "/VitOS-Backup" : "/music/USB/" + p.label;
        try {
            job.time = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.US).parse(appTime).getTime() / 1000;
        } catch (Exception e) {
            job.time = System.currentTimeMillis() / 1000;
        }
        job.status = 2;
        return 0;
    }

    private void step(Job job, boolean backup) {
        if (job.status == 2 && !job.scanned) {
            job.scanned = true;
            return;
        }
        if (job.status == 2) job.status = 3;
        if (job.status == 3) {
            int n = (job.files.size() + COPY_STEPS - 1) / COPY_STEPS;
            Partition p = chosen(job);
            for (int i = 0; i < n && job.done < job.files.size(); i++) {
                String file = job.files.get(job.done++);
                job.current = file;
                int code = backup ? ("vfat".equals(p.fs) && file.matches(".*[:*?\"<>|].*") ? 6 : 0)
                        : MUSIC.contains(file.substring(file.lastIndexOf('.') + 1).toLowerCase(Locale.US)) ? 0 : 5;
                if (code != 0) {
                    job.failed.add(new Failed(file, code));
                } else {
                    job.copied++;
                    if (!backup) library.add(p.label + "/" + file);
                }
            }
            if (job.done == job.files.size()) job.status = 4;
        } else if (job.status == 4) {
            job.status = 1;
        }
    }

    /** The job as InfoUsb reads it; status 9 with a code while the stick is missing or busy. */
    private Map<String, Object> view(Job job, boolean backup) {
        Map<String, Object> view = map("status", job.status, "message",
                job.status == 3 ? job.current : job.status == 1 ? String.valueOf(job.failed.size()) : "",
                "progress", job.files.isEmpty() ? 0 : job.done * 100 / job.files.size(),
                "failed_code", job.failedCode, "failed_num", String.valueOf(job.failed.size()),
                "time", String.valueOf(job.time), "folder", job.folder, "speed", speed,
                "copied", String.valueOf(job.copied), "failed", String.valueOf(job.failed.size()),
                "all", String.valueOf(job.files.size()), "model", null, "serial", null);
        if (stick == null) {
            view.put("status", 9);
            view.put("message", "903");
            return view;
        }
        Partition p = chosen(job);
        List<Map<String, Object>> partitions = new ArrayList<>();
        for (Partition part : stick.partitions) partitions.add(part.json());
        view.putAll(map("name", stick.name, "model", stick.model, "serial", stick.serial,
                "choose_id", p.id, "partition", partitions, "used", size(gb(p.files.size())),
                "avail", size(p.availGb()), "enough", enough(p) ? 0 : 1));
        if ((backup ? importJob : backupJob).active()) {
            view.put("status", 9);
            view.put("message", job.status == 1 ? "911" : "910");
        }
        return view;
    }

    private Map<String, Object> failed(Job job, int page) {
        int from = Math.min((page - 1) * PAGE, job.failed.size());
        int to = Math.min(page * PAGE, job.failed.size());
        return ok("usb", map("failed", new ArrayList<>(job.failed.subList(from, to)),
                "failed_end", to >= job.failed.size() ? 1 : 0));
    }

    private Map<String, Object> sdb(boolean withName) {
        StandInDevice.Disk sdb = d.sdb;
        if (sdb != null && sdb.status == 2 && --mFormatPolls <= 0) {
            sdb.status = 0;
            sdb.all = sdb.size;
            sdb.available = sdb.size;
            sdb.ratio = "0";
            library.clear();
        }
        Map<String, Object> answer = ok("sata", sdb == null ? map() : map("sdb", sdb));
        if (withName) answer.put("device_name", d.name);
        return answer;
    }

    private Partition chosen(Job job) {
        for (Partition p : stick.partitions) {
            if (p.id == job.chooseId) return p;
        }
        return stick.partitions.get(0);
    }

    /** The internal disk is usable and holds the partition's music. */
    private boolean enough(Partition p) {
        return d.sdb != null && d.sdb.status == 0 && gb(d.sdb.available) >= gb(p.music());
    }

    static double gb(int files) {
        return files * FILE_MB / 1024.0;
    }

    /** "1.2 TB", "512 MB", "40 GB" in GB; 0 when it is not a size. */
    static double gb(String size) {
        try {
            String[] parts = size.trim().split("\\s+");
            double value = Double.parseDouble(parts[0]);
            String unit = parts.length > 1 ? parts[1].toUpperCase(Locale.US) : "GB";
            return unit.startsWith("T") ? value * 1024 : unit.startsWith("M") ? value / 1024 : value;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String size(double gb) {
        return String.format(Locale.US, "%.2f GB", gb);
    }

    /** A USB stick: name is its device node, which the app sends back as usb_name. */
    public static class Stick {
        public final String name;
        public final String model;
        public final String serial;
        public final List<Partition> partitions;

        public Stick(String name, String model, String serial, Partition... partitions) {
            this.name = name;
            this.model = model;
            this.serial = serial;
            this.partitions = new CopyOnWriteArrayList<>(partitions);
        }
    }

    /** A partition of the stick: its file system, size in GB and file paths. */
    public static class Partition {
        public final int id;
        public final String label;
        public final String fs;
        public final double sizeGb;
        public final List<String> files;

        public Partition(int id, String label, String fs, double sizeGb, String... files) {
            this.id = id;
            this.label = label;
            this.fs = fs;
            this.sizeGb = sizeGb;
            this.files = new CopyOnWriteArrayList<>(files);
        }

        int music() {
            int n = 0;
            for (String file : files) {
                if (MUSIC.contains(file.substring(file.lastIndexOf('.') + 1).toLowerCase(Locale.US))) n++;
            }
            return n;
        }

        double availGb() {
            return sizeGb - gb(files.size());
        }

        Map<String, Object> json() {
            return map("id", id, "label", label, "size", size(sizeGb), "used", size(gb(files.size())),
                    "avail", size(availGb()));
        }
    }

    /** An import or a backup: status 0 never run, 1 ended, 2 scanning, 3 copying, 4 reporting. */
    public static class Job {
        public int status;
        /** The partition chosen; -1 for the first. */
        public int chooseId = -1;
        public List<String> files = new ArrayList<>();
        public int done;
        public int copied;
        public final List<Failed> failed = new CopyOnWriteArrayList<>();
        /** "410" when stopped. */
        public String failedCode;
        /** Start time in seconds. */
        public long time;
        public String folder;
        String current = "";
        boolean scanned;

        public boolean active() {
            return status >= 2;
        }
    }

    /** A file that failed, as InfoImportFailed reads it. */
    public static class Failed {
        public final String file;
        public final int code;

        Failed(String file, int code) {
            this.file = file;
            this.code = code;
        }
    }
}
