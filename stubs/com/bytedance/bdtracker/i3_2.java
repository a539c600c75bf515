// Stand-in for a shrunk class of the ByteDance AppLog analytics SDK (com.bytedance.bdtracker, not served by any registry).
package com.bytedance.bdtracker;

public class i3_2 {
    /** The last call made here, with its input. */
    public static volatile String last;

    public static String a(k3_2 source) {
        return "i3_2.a(" + source + ")";
    }

    public static String b(k3_2 source) {
        return "i3_2.b(" + source + ")";
    }

    public void b() {
        last = "i3_2.b() on " + this;
    }
}
