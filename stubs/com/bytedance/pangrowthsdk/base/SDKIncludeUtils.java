// Stand-in for the ByteDance Pangrowth SDK's SDKIncludeUtils (not served by any registry).
package com.bytedance.pangrowthsdk.base;

/** Every partner SDK has a stand-in here, so each counts as included. */
public final class SDKIncludeUtils {
    private SDKIncludeUtils() {}

    public static SDKIncludeStatus getPangrowthGameSDKStatus() {
        return SDKIncludeStatus.INCLUDE_STATUS;
    }

    public static SDKIncludeStatus getPartnerGameStatus() {
        return SDKIncludeStatus.INCLUDE_STATUS;
    }

    public static SDKIncludeStatus getPartnerLuckycatStatus() {
        return SDKIncludeStatus.INCLUDE_STATUS;
    }

    public static SDKIncludeStatus getDPSDKStatus() {
        return SDKIncludeStatus.INCLUDE_STATUS;
    }

    public static SDKIncludeStatus getLiveStatus() {
        return SDKIncludeStatus.INCLUDE_STATUS;
    }

    public static SDKIncludeStatus getApplogStatus() {
        return SDKIncludeStatus.INCLUDE_STATUS;
    }
}
