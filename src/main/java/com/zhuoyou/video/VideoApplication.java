package com.zhuoyou.video;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import androidx.lifecycle.Observer;

import com.bytedance.pangrowth.reward.api.RedConfig;
import com.bytedance.pangrowth.reward.api.RewardConfig;
import com.bytedance.pangrowth.reward.core.manager.PangrowthManager;
import com.bytedance.sdk.dp.DPSdk;

import app.bridge.FeatureGate;
import app.state.LiveState;
import app.updateself2.UpdateMonitor;
import common.LifecycleTracker;

public class VideoApplication extends Application {
    /** App id of the reward SDK; a decimal integer string. */
    public static final String REWARD_APP_ID = "5001";

    @Override
    public void onCreate() {
        super.onCreate();
        // Counts started activities and keeps ActivityRegistry filled for the self-update code.
        registerActivityLifecycleCallbacks(new LifecycleTracker());
        // Live is ready once its init reports success: the live service becomes LiveState.current.
        LiveState.liveInitResult.observeForever(new Observer<Integer>() {
            @Override
            public void onChanged(Integer result) {
                if (result != null && result == 1) {
                    LiveState.setCurrent(DPSdk.getLiveService());
                }
            }
        });
        UpdateMonitor.update(this);
    }

    /**
     * Starts the reward SDK (with its DP content SDK), then live, whose result FeatureGate posts to
     * LiveState.liveInitResult.
     */
    public void initialize() {
        RewardConfig config = new RewardConfig();
        config.appId = REWARD_APP_ID;
        config.debug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        config.initDpSDK = true;
        config.redConfig = new RedConfig();
        PangrowthManager.getInstance().init(config, this);
        DPSdk.initLive(FeatureGate.DEFAULT);
    }
}
