// Stand-in for a shrunk class of the ByteDance AppLog analytics SDK (com.bytedance.bdtracker, not served by any registry).
package com.bytedance.bdtracker;

import org.json.JSONObject;

public final class r_2 {
    public static String a(boolean enabled, JSONObject source) {
        return "r_2.a(" + enabled + ", " + source + ")";
    }
}
