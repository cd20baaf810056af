// Stand-in for Tencent Bugly's crash reporting: its service is reached by no machine here, so
// nothing is collected or sent.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }
}
