// Stand-in for a shrunk class of the ByteDance AppLog analytics SDK (com.bytedance.bdtracker, not served by any registry).
package com.bytedance.bdtracker;

import android.content.Context;

public final class b2_2 {
    public static String c(Context context) {
        return "b2_2.c(" + context + ")";
    }
}
