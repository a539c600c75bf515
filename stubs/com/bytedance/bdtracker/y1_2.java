// Stand-in for a shrunk class of the ByteDance AppLog analytics SDK (com.bytedance.bdtracker, not served by any registry).
package com.bytedance.bdtracker;

import java.net.SocketException;

public final class y1_2 {
    /** Supplies one piece of device information. */
    public interface a_2 {
        String a() throws SocketException;
    }
}
