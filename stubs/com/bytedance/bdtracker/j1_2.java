// Stand-in for a shrunk class of the ByteDance AppLog analytics SDK (com.bytedance.bdtracker, not served by any registry).
package com.bytedance.bdtracker;

public class j1_2 {
    /** The last call made here, with its input. */
    public static volatile String last;

    public static void a(j1_2 task) {
        last = "j1_2.a(" + task + ")";
    }
}
