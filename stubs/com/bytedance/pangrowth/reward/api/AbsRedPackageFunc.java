// Stand-in for the ByteDance Pangrowth reward SDK's host red package functions (not served by any registry).
package com.bytedance.pangrowth.reward.api;

import android.content.Context;

import com.bytedance.pangrowthsdk.luckycat.api.basic.IPangrowthPendantClickListener;
import com.bytedance.pangrowthsdk.luckycat.api.mode.DpSDKClickType;

import java.util.Map;

/** The host overrides what it handles; the defaults handle nothing. */
public abstract class AbsRedPackageFunc {
    public boolean openSchema(Context context, String schema) {
        return false;
    }

    public void clickDPButton(Context context, DpSDKClickType type, Map<String, String> params) {
    }

    public void clickMicroAppButton(Context context, String schema) {
    }

    public void updateRedPackageState(boolean showRedPackage) {
    }

    public IPangrowthPendantClickListener pendantClickListenerProvider() {
        return null;
    }
}
