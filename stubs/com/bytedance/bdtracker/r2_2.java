// Stand-in for a shrunk class of the ByteDance AppLog analytics SDK (com.bytedance.bdtracker, not served by any registry).
package com.bytedance.bdtracker;

public final class r2_2 {
    /** Supplies one text. */
    public interface a_2 {
        String a();
    }
}
