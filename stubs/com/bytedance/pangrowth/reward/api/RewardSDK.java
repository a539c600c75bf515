// Stand-in for the ByteDance Pangrowth reward SDK's RewardSDK (not served by any registry).
package com.bytedance.pangrowth.reward.api;

public final class RewardSDK {
    public static final RewardSDK INSTANCE = new RewardSDK();

    private RewardSDK() {}

    public String getRewardVersion() {
        return "RewardSDK.getRewardVersion";
    }
}
