// Stand-in for a shrunk class of the ByteDance AppLog analytics SDK (com.bytedance.bdtracker, not served by any registry).
package com.bytedance.bdtracker;

import android.content.Context;

public final class m2_2 {
    /** The last call made here, with its input. */
    public static volatile String last;

    public static void b(Context context) {
        last = "m2_2.b(" + context + ")";
    }
}
