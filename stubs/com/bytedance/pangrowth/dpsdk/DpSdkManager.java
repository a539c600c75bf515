// Stand-in for the ByteDance Pangrowth reward SDK's DP content SDK manager (not served by any registry).
package com.bytedance.pangrowth.dpsdk;

import android.app.Application;

import com.bytedance.sdk.dp.DPSdk;
import com.bytedance.sdk.dp.DPSdkConfig;

import standin.Calls;

public final class DpSdkManager {
    public static final DpSdkManager INSTANCE = new DpSdkManager();

    private DpSdkManager() {}

    /** Supplies the DP config at start. */
    public interface Listener {
        DPSdkConfig getConfig();
    }

    public Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Starts the DP SDK with the listener's config. */
    public void init(Application application) {
        Calls.add("DpSdkManager.init(" + application.getPackageName() + ")");
        DPSdk.init(application, listener.getConfig());
    }

    /** Included but not started: the DP SDK stays uninitialized. */
    public void init() {
        Calls.add("DpSdkManager.init()");
    }
}
