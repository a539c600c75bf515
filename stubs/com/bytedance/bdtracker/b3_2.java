// Stand-in for a shrunk class of the ByteDance AppLog analytics SDK (com.bytedance.bdtracker, not served by any registry).
package com.bytedance.bdtracker;

public final class b3_2 {
    public static String a(long value) {
        return "b3_2.a(" + value + ")";
    }

    public static String b(long value) {
        return "b3_2.b(" + value + ")";
    }
}
