// Stand-in for the ByteDance LuckyCat SDK's DpSDKClickType (not served by any registry).
package com.bytedance.pangrowthsdk.luckycat.api.mode;

public enum DpSDKClickType {
}
