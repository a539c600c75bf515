package com.bytedance.pangrowth.reward.core.manager;

import android.content.Context;

import com.bytedance.common.utility.Logger;

/**
 * First step of PangrowthManager.init: keeps the application context, then the numeric app id.
 */
public final class PangrowthInit {
    public static Context appContext;
    public static int appId;

    private PangrowthInit() {
    }

    public static void initBase(Context context) {
        appContext = context.getApplicationContext();
        Logger.d("PangrowthInit", "initBase");
    }

    public static void init(Context context, int id) {
        appId = id;
        Logger.d("PangrowthInit", "init appId:" + id);
    }
}
