// Stand-in for the ByteDance ad SDK's TTAdManager (not served by any registry).
package com.bytedance.sdk.openadsdk;

public final class TTAdManager {
    TTAdManager() {}

    public String getSDKVersion() {
        return "TTAdManager.getSDKVersion";
    }
}
