// Stand-in for orhanobut's Logger: each message goes to every added adapter that accepts it,
// which writes it through android.util.Log.
package com.orhanobut.logger;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class Logger {

    private static final List<AndroidLogAdapter> sAdapters = new ArrayList<>();

    private Logger() {
    }

    public static void addLogAdapter(AndroidLogAdapter adapter) {
        sAdapters.add(adapter);
    }

    public static void v(String message) {
        log(Log.VERBOSE, null, message);
    }

    public static void w(String message) {
        log(Log.WARN, null, message);
    }

    public static void e(String message) {
        log(Log.ERROR, null, message);
    }

    public static void e(Throwable throwable, String message) {
        log(Log.ERROR, throwable, message);
    }

    /**
     * Writes the JSON text indented by two spaces, at debug level.
     */
    public static void json(String json) {
        if (TextUtils.isEmpty(json)) {
            log(Log.DEBUG, null, "Empty/Null json content");
            return;
        }
        try {
            json = json.trim();
            if (json.startsWith("{")) {
                log(Log.DEBUG, null, new JSONObject(json).toString(2));
                return;
            }
            if (json.startsWith("[")) {
                log(Log.DEBUG, null, new JSONArray(json).toString(2));
                return;
            }
            e("Invalid Json");
        } catch (JSONException ex) {
            e("Invalid Json");
        }
    }

    private static synchronized void log(int priority, Throwable throwable, String message) {
        if (throwable != null && message != null) {
            message += " : " + Log.getStackTraceString(throwable);
        }
        if (throwable != null && message == null) {
            message = Log.getStackTraceString(throwable);
        }
        if (TextUtils.isEmpty(message)) {
            message = "Empty/NULL log message";
        }
        // Each adapter gets a null tag; the library passes here the one-shot tag set by Logger.t,
        // and this stub has no Logger.t.
        for (AndroidLogAdapter adapter : sAdapters) {
            if (adapter.isLoggable(priority, null)) {
                adapter.log(priority, null, message);
            }
        }
    }
}
