// Stand-in for a shrunk class of the ByteDance AppLog analytics SDK (com.bytedance.bdtracker, not served by any registry).
package com.bytedance.bdtracker;

/** The SDK's init config: the three switches the gates read. */
public class c_2 {
    private final boolean bavEnabled;
    private final boolean h5BridgeEnable;
    private final boolean h5CollectEnable;

    public c_2(boolean bavEnabled, boolean h5BridgeEnable, boolean h5CollectEnable) {
        this.bavEnabled = bavEnabled;
        this.h5BridgeEnable = h5BridgeEnable;
        this.h5CollectEnable = h5CollectEnable;
    }

    public boolean isBavEnabled() {
        return bavEnabled;
    }

    public boolean isH5BridgeEnable() {
        return h5BridgeEnable;
    }

    public boolean isH5CollectEnable() {
        return h5CollectEnable;
    }
}
