/*
 * Thin static wrapper over the orhanobut Logger. init registers one Android adapter with a pretty
 * format and the tag "thunder", and its on/off flag gates every priority. The other methods
 * forward messages to Logger, and d discards them.
 */
package com.melvinix.vitos.tools;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

public class L {

    /**
     * Each call adds another adapter, so calling init twice prints every message twice.
     */
    public static void init(boolean isOpen) {
        final PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false)  // 不显示线程信息
                .methodCount(1)         // 要显示的方法数
                .methodOffset(1)        // 隐藏内部方法调用的偏移量
                .tag("thunder")   // 每个日志的全局标记
                .build();
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                // The flag is captured once; changing logging later needs a new adapter.
                return isOpen;
            }
        });
    }

    /**
     * Intentionally empty body: debug messages are dropped whatever init was given.
     */
    public static void d(String log) {
    }

    public static void e(String log) {
        // Null messages are skipped before they reach Logger.
        if (log == null) return;
        Logger.e(log);
    }

    public static void v(String log) {
        if (log == null) return;
        Logger.v(log);
    }

    public static void e(String message, Exception e) {
        Logger.e(e, message);
    }

    public static void e(String message, Throwable error) {
        Logger.e(error, message);
    }

    public static void w(String log) {
        Logger.w(log);
    }

    public static void json(String json) {
        Logger.json(json);
    }
}
