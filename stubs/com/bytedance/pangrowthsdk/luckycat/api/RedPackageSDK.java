// Stand-in for the ByteDance LuckyCat SDK's RedPackageSDK (not served by any registry).
package com.bytedance.pangrowthsdk.luckycat.api;

import android.app.Application;

import com.bytedance.pangrowthsdk.luckycat.api.mode.PangrowthAccount;
import com.bytedance.pangrowthsdk.luckycat.impl.RedPackageConfig;

import standin.Calls;

public final class RedPackageSDK {
    private RedPackageSDK() {}

    public static Application application;
    public static RedPackageConfig config;
    public static PangrowthAccount account;
    /** The task tab handed out once the SDK is started. */
    public static IPangrowthTaskTabFragment taskTab;

    public static void init(Application app, RedPackageConfig packageConfig) {
        application = app;
        config = packageConfig;
        taskTab = new IPangrowthTaskTabFragment() {};
        Calls.add("RedPackageSDK.init(" + packageConfig.appId + ")");
        packageConfig.logService.d("RedPackageSDK", "init precreate=" + packageConfig.webviewConfig.isNeedPrecreate());
    }

    public static void applyAccount(PangrowthAccount pangrowthAccount) {
        account = pangrowthAccount;
        Calls.add("RedPackageSDK.applyAccount(" + (pangrowthAccount == null ? null : pangrowthAccount.getUserId()) + ")");
    }

    /** Null before init. */
    public static IPangrowthTaskTabFragment getFragment() {
        return taskTab;
    }
}
