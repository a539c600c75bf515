// Stand-in for the ByteDance common utility Logger (not served by any registry).
package com.bytedance.common.utility;

import android.util.Log;

public final class Logger {
    private Logger() {}

    /** Messages below this android.util.Log level are dropped. */
    public static int logLevel = Log.INFO;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void d(String tag, String msg) {
        if (logLevel <= Log.DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (logLevel <= Log.ERROR) {
            Log.e(tag, msg);
        }
    }
}
