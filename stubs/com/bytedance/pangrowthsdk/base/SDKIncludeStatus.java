// Stand-in for the ByteDance Pangrowth SDK's SDKIncludeStatus (not served by any registry).
package com.bytedance.pangrowthsdk.base;

public enum SDKIncludeStatus {
    INCLUDE_STATUS
}
