// Stand-in for the ByteDance Pangrowth SDK's AdTypeUtils (not served by any registry).
package com.bytedance.pangrowthsdk.base;

public final class AdTypeUtils {
    private AdTypeUtils() {}

    /** The ad SDK present here is the TTAdSdk stand-in. */
    public static AdSdkType getAdType() {
        return AdSdkType.OPEN;
    }
}
