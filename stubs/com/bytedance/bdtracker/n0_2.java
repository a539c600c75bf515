// Stand-in for a shrunk class of the ByteDance AppLog analytics SDK (com.bytedance.bdtracker, not served by any registry).
package com.bytedance.bdtracker;

public final class n0_2 {
    public static String a(i0_2 source, boolean enabled) {
        return "n0_2.a(" + source + ", " + enabled + ")";
    }
}
