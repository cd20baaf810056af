// Stand-in for orhanobut's PrettyFormatStrategy: writes a message to android.util.Log inside a
// box, with the thread name and the calling methods above it.
package com.orhanobut.logger;

import android.util.Log;

public class PrettyFormatStrategy {

    private static final String TOP_BORDER = "┌────────────────────────────────────────────────────────";
    private static final String MIDDLE_BORDER = "├┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄";
    private static final String BOTTOM_BORDER = "└────────────────────────────────────────────────────────";
    private static final String HORIZONTAL_LINE = "│ ";

    private final boolean mShowThreadInfo;
    private final int mMethodCount;
    private final int mMethodOffset;
    private final String mTag;

    private PrettyFormatStrategy(Builder builder) {
        mShowThreadInfo = builder.mShowThreadInfo;
        mMethodCount = builder.mMethodCount;
        mMethodOffset = builder.mMethodOffset;
        mTag = builder.mTag;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public void log(int priority, String onceOnlyTag, String message) {
        // An empty onceOnlyTag gives mTag + "-" here; the library keeps the plain tag for an empty
        // one.
        String tag = onceOnlyTag == null || onceOnlyTag.equals(mTag) ? mTag : mTag + "-" + onceOnlyTag;
        Log.println(priority, tag, TOP_BORDER);
        if (mShowThreadInfo) {
            Log.println(priority, tag, HORIZONTAL_LINE + "Thread: " + Thread.currentThread().getName());
            Log.println(priority, tag, MIDDLE_BORDER);
        }
        if (mMethodCount > 0) {
            StackTraceElement[] trace = Thread.currentThread().getStackTrace();
            // The first frame outside this library is the caller; methodOffset skips wrappers.
            int start = 0;
            for (int i = 0; i < trace.length; i++) {
                if (trace[i].getClassName().startsWith(Logger.class.getPackage().getName() + ".")) {
                    start = i + 1;
                }
            }
            start += mMethodOffset;
            String indent = "";
            for (int i = Math.min(start + mMethodCount, trace.length) - 1; i >= start; i--) {
                StackTraceElement element = trace[i];
                String className = element.getClassName();
                Log.println(priority, tag, HORIZONTAL_LINE + indent
                        + className.substring(className.lastIndexOf('.') + 1) + "." + element.getMethodName()
                        + " (" + element.getFileName() + ":" + element.getLineNumber() + ")");
                indent += "   ";
            }
            Log.println(priority, tag, MIDDLE_BORDER);
        }
        // The library splits messages over 4000 bytes into chunks; here each line goes to
        // Log.println whole, however long.
        for (String line : message.split("\n")) {
            Log.println(priority, tag, HORIZONTAL_LINE + line);
        }
        Log.println(priority, tag, BOTTOM_BORDER);
    }

    public static class Builder {
        private boolean mShowThreadInfo = true;
        private int mMethodCount = 2;
        private int mMethodOffset = 0;
        private String mTag = "PRETTY_LOGGER";

        private Builder() {
        }

        public Builder showThreadInfo(boolean showThreadInfo) {
            mShowThreadInfo = showThreadInfo;
            return this;
        }

        public Builder methodCount(int methodCount) {
            mMethodCount = methodCount;
            return this;
        }

        public Builder methodOffset(int methodOffset) {
            mMethodOffset = methodOffset;
            return this;
        }

        public Builder tag(String tag) {
            mTag = tag;
            return this;
        }

        public PrettyFormatStrategy build() {
            return new PrettyFormatStrategy(this);
        }
    }
}
