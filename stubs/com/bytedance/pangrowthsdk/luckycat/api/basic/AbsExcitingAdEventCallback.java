// Stand-in for the ByteDance LuckyCat SDK's rewarded-video ad event callback (not served by any registry).
package com.bytedance.pangrowthsdk.luckycat.api.basic;

public abstract class AbsExcitingAdEventCallback {
}
