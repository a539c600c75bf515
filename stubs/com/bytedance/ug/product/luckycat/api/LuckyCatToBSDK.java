// Stand-in for the ByteDance LuckyCat SDK's LuckyCatToBSDK (not served by any registry).
package com.bytedance.ug.product.luckycat.api;

import standin.Calls;

public final class LuckyCatToBSDK {
    private LuckyCatToBSDK() {}

    public static void onConfigUpdate(String iid, String deviceUuid) {
        Calls.add("LuckyCatToBSDK.onConfigUpdate(" + iid + "," + deviceUuid + ")");
    }
}
