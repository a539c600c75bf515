// Stand-in for the ByteDance Pangrowth SDK's AdSdkType (not served by any registry).
package com.bytedance.pangrowthsdk.base;

public enum AdSdkType {
    OPEN,
    OPPO
}
