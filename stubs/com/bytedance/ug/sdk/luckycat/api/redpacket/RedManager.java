// Stand-in for the ByteDance LuckyCat SDK's RedManager (not served by any registry).
package com.bytedance.ug.sdk.luckycat.api.redpacket;

import android.content.Context;

import standin.Calls;

public final class RedManager {
    public static final RedManager INSTANCE = new RedManager();

    private RedManager() {}

    public void init(Context appContext, boolean autoShow) {
        Calls.add("RedManager.init(" + autoShow + ")");
    }
}
