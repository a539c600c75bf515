// Stand-in for the ByteDance LuckyCat SDK's RedPackageSDK (not served by any registry).
package com.bytedance.pangrowthsdk.luckycat.api;

import android.app.Application;

import com.bytedance.pangrowthsdk.luckycat.api.mode.PangrowthAccount;
import com.bytedance.pangrowthsdk.luckycat.impl.RedPackageConfig;

import standin.Calls;

public final class RedPackageSDK {
    private RedPackageSDK() {}

    /** The config the SDK was started with: its red package function is the host's. */
    public static RedPackageConfig config;
    /** The task tab handed out once the SDK is started. */
    public static IPangrowthTaskTabFragment taskTab;

    public static void init(Application app, RedPackageConfig packageConfig) {
        config = packageConfig;
        taskTab = new IPangrowthTaskTabFragment() {};
        Calls.add("RedPackageSDK.init(" + packageConfig.appId + ")");
        packageConfig.logService.d("RedPackageSDK", "init precreate=" + packageConfig.webviewConfig.isNeedPrecreate());
    }

    public static void applyAccount(PangrowthAccount pangrowthAccount) {
        Calls.add("RedPackageSDK.applyAccount(" + (pangrowthAccount == null ? null : pangrowthAccount.getUserId()) + ")");
    }

    /** Null before init. */
    public static IPangrowthTaskTabFragment getFragment() {
        return taskTab;
    }
}
