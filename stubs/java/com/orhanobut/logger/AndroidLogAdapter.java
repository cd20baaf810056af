// Stand-in for orhanobut's AndroidLogAdapter: hands each accepted message to its format
// strategy, which writes it to logcat.
package com.orhanobut.logger;

public class AndroidLogAdapter {

    private final PrettyFormatStrategy mFormatStrategy;

    public AndroidLogAdapter(PrettyFormatStrategy formatStrategy) {
        mFormatStrategy = formatStrategy;
    }

    public boolean isLoggable(int priority, String tag) {
        return true;
    }

    public void log(int priority, String tag, String message) {
        mFormatStrategy.log(priority, tag, message);
    }
}
