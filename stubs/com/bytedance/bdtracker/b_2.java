// Stand-in for a shrunk class of the ByteDance AppLog analytics SDK (com.bytedance.bdtracker, not served by any registry).
package com.bytedance.bdtracker;

public final class b_2 {
    /** The last call made here, with its input. */
    public static volatile String last;

    /** A switch read from the config. */
    public interface a_2 {
        boolean a(c_2 config);
    }

    /** The SDK's default answer: true. */
    public static boolean a(c_2 config) {
        last = "b_2.a(" + config + ")";
        return true;
    }
}
