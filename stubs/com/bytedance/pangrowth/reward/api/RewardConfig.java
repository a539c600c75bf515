// Stand-in for the ByteDance Pangrowth reward SDK's RewardConfig (not served by any registry).
package com.bytedance.pangrowth.reward.api;

import com.bytedance.pangrowthsdk.luckycat.api.basic.AbsExcitingAdEventCallback;

public class RewardConfig {
    public String appId;
    public boolean debug;
    public boolean initMicroGame;
    public boolean initDpSDK;
    public RedConfig redConfig;
    public GameConfig gameConfig;
    public VideoConfig videoConfig;
    public AbsExcitingAdEventCallback adVideoEventCallback;
    public String mockSessionId;

    public String getAppId() {
        return appId;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isInitMicroGame() {
        return initMicroGame;
    }

    public boolean isInitDpSDK() {
        return initDpSDK;
    }

    public RedConfig getRedConfig() {
        return redConfig;
    }

    public GameConfig getGameConfig() {
        return gameConfig;
    }

    public VideoConfig getVideoConfig() {
        return videoConfig;
    }

    public AbsExcitingAdEventCallback getAdVideoEventCallback() {
        return adVideoEventCallback;
    }

    public String getMockSessionId() {
        return mockSessionId;
    }

    @Override
    public String toString() {
        return "RewardConfig{appId=" + appId + ", debug=" + debug + ", initMicroGame=" + initMicroGame
                + ", initDpSDK=" + initDpSDK + ", mockSessionId=" + mockSessionId + "}";
    }
}
