// Stand-in for a shrunk class of the ByteDance AppLog analytics SDK (com.bytedance.bdtracker, not served by any registry).
package com.bytedance.bdtracker;

public class f2_2 {
    public static String a(f2_2 source, String name) {
        return "f2_2.a(" + source + ", " + name + ")";
    }

    public static String b(f2_2 source, String name) {
        return "f2_2.b(" + source + ", " + name + ")";
    }
}
