// Stand-in for the ByteDance DP content SDK's DPSdk entry class (not served by any registry).
package com.bytedance.sdk.dp;

import android.content.Context;

import standin.Calls;

public final class DPSdk {
    private DPSdk() {}

    public static Context context;
    public static DPSdkConfig config;
    public static DPLiveService liveService;

    public static String getVersion() {
        return "DPSdk.getVersion";
    }

    public static void init(Context appContext, DPSdkConfig sdkConfig) {
        context = appContext;
        config = sdkConfig;
        Calls.add("DPSdk.init(" + sdkConfig.partner + ")");
    }

    public static boolean isInited() {
        return config != null;
    }

    /** Live starts only on a started DP SDK; the listener hears true with a live service, else false. */
    public static void initLive(ILiveListener listener) {
        Calls.add("DPSdk.initLive(" + isInited() + ")");
        liveService = isInited() ? new DPLiveService(context) : null;
        listener.onLiveInitResult(liveService != null);
    }

    public static DPLiveService getLiveService() {
        return liveService;
    }
}
