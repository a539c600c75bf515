// Stand-in for the ByteDance LuckyCat SDK's AbsRedPackageCustomFunc (not served by any registry).
package com.bytedance.pangrowthsdk.luckycat.api.basic;

import android.content.Context;

import com.bytedance.pangrowthsdk.luckycat.api.mode.DpSDKClickType;

import java.util.Map;

import standin.Calls;

/** Default custom functions: each records its call; openSchema handles nothing. */
public abstract class AbsRedPackageCustomFunc {
    public boolean openSchema(Context context, String schema) {
        Calls.add("AbsRedPackageCustomFunc.openSchema(" + schema + ")");
        return false;
    }

    public void clickDPButton(Context context, DpSDKClickType type, Map<String, String> params) {
        Calls.add("AbsRedPackageCustomFunc.clickDPButton(" + type + ")");
    }

    public void clickMicroAppButton(Context context, String schema) {
        Calls.add("AbsRedPackageCustomFunc.clickMicroAppButton(" + schema + ")");
    }

    public void updateRedPackageState(boolean showRedPackage) {
        Calls.add("AbsRedPackageCustomFunc.updateRedPackageState(" + showRedPackage + ")");
    }
}
