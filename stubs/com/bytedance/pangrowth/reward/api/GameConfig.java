// Stand-in for the ByteDance Pangrowth reward SDK's GameConfig (not served by any registry).
package com.bytedance.pangrowth.reward.api;

import com.bytedance.pangolin.game.AbsGameProvider;

public class GameConfig {
    public IGameLoginService gameLoginService;
    public String excitingVideoId;
    public boolean hideFeedbackMenu;
    public AbsGameProvider gameProvider;
    public boolean hideShareMenu;
    public float expressViewAcceptedHeight;
    public float expressViewAcceptedWidth;
    public int imageAcceptedHeight;
    public int imageAcceptedWith;
    public String siteId;
    public String channel;
    public String hostAppName;
    public int versionCode;
    public String versionName;
    public String fileProviderAuthority;

    public IGameLoginService getGameLoginService() {
        return gameLoginService;
    }

    public String getExcitingVideoId() {
        return excitingVideoId;
    }

    public boolean isHideFeedbackMenu() {
        return hideFeedbackMenu;
    }

    public AbsGameProvider getGameProvider() {
        return gameProvider;
    }

    public boolean isHideShareMenu() {
        return hideShareMenu;
    }

    public float getExpressViewAcceptedHeight() {
        return expressViewAcceptedHeight;
    }

    public float getExpressViewAcceptedWidth() {
        return expressViewAcceptedWidth;
    }

    public int getImageAcceptedHeight() {
        return imageAcceptedHeight;
    }

    public int getImageAcceptedWith() {
        return imageAcceptedWith;
    }

    public String getSiteId() {
        return siteId;
    }

    public String getChannel() {
        return channel;
    }

    public String getHostAppName() {
        return hostAppName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getFileProviderAuthority() {
        return fileProviderAuthority;
    }
}
