// Stand-in for the ByteDance Pangrowth game SDK's entry class (not served by any registry).
package com.bytedance.pangolin.game;

import android.app.Application;

import com.bytedance.pangolin.game.user.UserInfo;

import standin.Calls;

public final class PangrowthGameSDK {
    private PangrowthGameSDK() {}

    public static void init(Application context, PangrowthGameConfig gameConfig) {
        Calls.add("PangrowthGameSDK.init(" + gameConfig.appId + ")");
    }

    public static void updateUserInfo(UserInfo info) {
        Calls.add("PangrowthGameSDK.updateUserInfo(" + (info == null ? null : info.userId) + ")");
    }

    public static String getVersion() {
        return "PangrowthGameSDK.getVersion";
    }
}
