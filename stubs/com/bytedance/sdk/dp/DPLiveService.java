// Stand-in for the ByteDance DP content SDK's live entry (not served by any registry).
package com.bytedance.sdk.dp;

import android.content.Context;

import standin.Calls;

public final class DPLiveService {
    public final Context context;
    public int openCount;

    DPLiveService(Context context) {
        this.context = context;
    }

    public String openLive() {
        openCount++;
        return Calls.add("DPLiveService.openLive(" + context.getPackageName() + ")");
    }
}
