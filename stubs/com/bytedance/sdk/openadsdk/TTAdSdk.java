// Stand-in for the ByteDance ad SDK's TTAdSdk (not served by any registry).
package com.bytedance.sdk.openadsdk;

public final class TTAdSdk {
    private TTAdSdk() {}

    private static final TTAdManager MANAGER = new TTAdManager();

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
