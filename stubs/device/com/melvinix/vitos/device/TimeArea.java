// Plain stand-in of a VitOS device for the tests and the start; not a rebuild of the device.
package com.melvinix.vitos.device;

import java.time.DateTimeException;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.melvinix.vitos.device.StandInDevice.ok;

/**
 * The device clock, time_manage=...: get_status, set_auto and set_auto_update (zone_id; the
 * clock follows the network again, an unknown zone is status 4), set_manual, set_date
 * (date_value y-M-d), set_time (time_value H:m:s), set_zone (zone_id), all answered as JsonTime;
 * get_zone_list (JsonTimeZone). Date and time can be set only in manual mode (else status 2); the
 * clock keeps running from what was set.
 */
class TimeArea implements Area {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    private boolean mAuto = true;
    private ZoneId mZone = ZoneId.of("Europe/Berlin");
    /** How far the device clock is ahead of the real one. */
    private Duration mOffset = Duration.ZERO;

    @Override
    public Map<String, Object> answer(Map<String, String> q) {
        String manage = q.get("time_manage");
        if (manage == null) return null;
        switch (manage) {
            case "get_status":
                return state(0);
            case "get_zone_list":
                List<String> zones = new ArrayList<>(ZoneId.getAvailableZoneIds());
                Collections.sort(zones);
                return ok("zone_list", zones);
            case "set_auto":
            case "set_auto_update":
                ZoneId zone = zone(q.get("zone_id"));
                if (zone == null) return state(4);
                mZone = zone;
                mAuto = true;
                mOffset = Duration.ZERO;
                return state(0);
            case "set_manual":
                mAuto = false;
                return state(0);
            case "set_zone":
                zone = zone(q.get("zone_id"));
                if (zone == null) return state(1);
                mZone = zone;
                return state(0);
            case "set_date":
            case "set_time":
                if (mAuto) return state(2);
                LocalDateTime now = now().toLocalDateTime();
                try {
                    int[] v = parts(q.get("set_date".equals(manage) ? "date_value" : "time_value"), "set_date".equals(manage) ? "-" : ":");
                    LocalDateTime set = "set_date".equals(manage)
                            ? LocalDate.of(v[0], v[1], v[2]).atTime(now.toLocalTime())
                            : now.toLocalDate().atTime(LocalTime.of(v[0], v[1], v[2]));
                    mOffset = Duration.between(Instant.now(), set.atZone(mZone).toInstant());
                } catch (RuntimeException e) {
                    return state(1);
                }
                return state(0);
            default:
                return null;
        }
    }

    private ZonedDateTime now() {
        return Instant.now().plus(mOffset).atZone(mZone);
    }

    private Map<String, Object> state(int status) {
        ZonedDateTime now = now();
        return ok("status", status, "message", "", "auto", mAuto, "date", DATE.format(now),
                "time", TIME.format(now), "zone", mZone.getId());
    }

    private static ZoneId zone(String id) {
        try {
            return id == null ? null : ZoneId.of(id);
        } catch (DateTimeException e) {
            return null;
        }
    }

    /** Three numbers: "2024-3-5" or "9:5:7". */
    private static int[] parts(String value, String separator) {
        String[] parts = value.split(separator);
        if (parts.length != 3) throw new IllegalArgumentException(value);
        return new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])};
    }
}
