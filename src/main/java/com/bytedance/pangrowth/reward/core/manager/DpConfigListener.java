package com.bytedance.pangrowth.reward.core.manager;

import com.bytedance.pangrowth.dpsdk.DpSdkManager;
import com.bytedance.pangrowth.reward.api.RewardConfig;
import com.bytedance.sdk.dp.DPSdkConfig;

/**
 * Gives the DP SDK its config from the RewardConfig: debug flag, and partner and secure key when a
 * video config is set.
 */
public class DpConfigListener implements DpSdkManager.Listener {
    private final RewardConfig reward;

    public DpConfigListener(RewardConfig reward) {
        this.reward = reward;
    }

    @Override
    public DPSdkConfig getConfig() {
        DPSdkConfig config = new DPSdkConfig();
        config.debug = reward.isDebug();
        if (reward.getVideoConfig() != null) {
            config.partner = reward.getVideoConfig().getDpPartner();
            config.secureKey = reward.getVideoConfig().getDpSecureKey();
        }
        return config;
    }
}
