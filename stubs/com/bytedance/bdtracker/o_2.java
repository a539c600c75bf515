// Stand-in for a shrunk class of the ByteDance AppLog analytics SDK (com.bytedance.bdtracker, not served by any registry).
package com.bytedance.bdtracker;

import android.app.Activity;

public final class o_2 {
    /** The last call made here, with its input. */
    public static volatile String last;

    public static String a(Activity activity) {
        return "o_2.a(" + activity + ")";
    }

    public static String b(Activity activity) {
        return "o_2.b(" + activity + ")";
    }

    /** Answers with the flag it was given. */
    public static boolean a(w1_2 tracker, boolean enabled, c_2 config) {
        last = "o_2.a(" + tracker + ", " + enabled + ", " + config + ")";
        return enabled;
    }
}
