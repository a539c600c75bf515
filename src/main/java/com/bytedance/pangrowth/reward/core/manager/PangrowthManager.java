/*
 * Singleton that wires a RewardConfig into the bundled SDKs at startup and later pushes the
 * signed-in account to them. init stores the config, runs base setup, fills the shared ad config
 * store and sets logging. It may then start the game SDK, and it stops early in a process whose
 * name contains "miniapp"; otherwise it goes on to start lucky cat, the DP SDK and RedManager.
 * Each optional SDK is touched only after SDKIncludeUtils reports it as included. applyAccount
 * keeps the account for getAccount and forwards it to the game and red-packet SDKs.
 */
package com.bytedance.pangrowth.reward.core.manager;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.IDataObserver;
import com.bytedance.common.utility.Logger;
import com.bytedance.pangolin.game.PangrowthGameConfig;
import com.bytedance.pangolin.game.PangrowthGameSDK;
import com.bytedance.pangolin.game.user.UserInfo;
import com.bytedance.pangrowth.dpsdk.DpSdkManager;
import com.bytedance.pangrowth.reward.api.GameConfig;
import com.bytedance.pangrowth.reward.api.RedConfig;
import com.bytedance.pangrowth.reward.api.RewardConfig;
import com.bytedance.pangrowth.reward.api.RewardSDK;
import com.bytedance.pangrowth.reward.utils.ProcessUtils;
import com.bytedance.pangrowthsdk.base.AdSdkType;
import com.bytedance.pangrowthsdk.base.AdTypeUtils;
import com.bytedance.pangrowthsdk.base.SDKIncludeStatus;
import com.bytedance.pangrowthsdk.base.SDKIncludeUtils;
import com.bytedance.pangrowthsdk.luckycat.api.IPangrowthTaskTabFragment;
import com.bytedance.pangrowthsdk.luckycat.api.RedPackageSDK;
import com.bytedance.pangrowthsdk.luckycat.api.basic.AbsLoginService;
import com.bytedance.pangrowthsdk.luckycat.api.mode.PangrowthAccount;
import com.bytedance.pangrowthsdk.luckycat.api.mode.PangrowthLoginType;
import com.bytedance.pangrowthsdk.luckycat.impl.RedPackageConfig;
import com.bytedance.sdk.dp.DPSdk;
import com.bytedance.ug.product.luckycat.api.LuckyCatToBSDK;
import com.bytedance.ug.sdk.luckycat.api.redpacket.RedManager;

import java.util.HashMap;

import org.json.JSONObject;

public class PangrowthManager {


    /**
     * Config given to the most recent init call; null until init runs.
     */
    private RewardConfig config;
    /**
     * Account from the most recent applyAccount call; null until then, and getAccount returns it
     * as stored.
     */
    private PangrowthAccount account;


    private PangrowthManager() {
        config = null;
        account = null;
    }

    /**
     * Holder idiom: the JVM creates the instance once, lazily, the first time this nested class is
     * accessed.
     */
    public static class InstanceHolder {
        public static final PangrowthManager instance = new PangrowthManager();

    }

    public static PangrowthManager getInstance() {
        return PangrowthManager.InstanceHolder.instance;

    }


    public PangrowthAccount getAccount() {
        return account;
    }


    /**
     * True only when the process name is non-empty and contains "miniapp"; a null or empty name
     * yields false. init uses this to skip the red-packet, DP and RedManager setup in that
     * process.
     */
    private boolean isMiniAppProcess(Application application) {
        if (!TextUtils.isEmpty(ProcessUtils.getProcessName(application))) {
            return ProcessUtils.getProcessName(application).contains("miniapp");
        }
        return false;
    }

    /**
     * Hands the schema straight to TTWebViewHelper, which does the work.
     */
    public void openSchema(Context context, String schema) {
        TTWebViewHelper.INSTANCE.init(context, schema);
    }


    public boolean isMicroAppReady(Context context) {
        return TTWebViewHelper.INSTANCE.isSandboxedOrPrivileged(context);
    }

    /**
     * Order matters: the config is stored and base init runs before the ad store and log level are
     * set. The game SDK starts before the mini-app check, so it also starts in that process. Every
     * cast assumes the application context is an Application.
     */
    public void init(RewardConfig config, Context context) {
        Logger.d("PangrowthManager", "init start");

        this.config = config;
        PangrowthInit.initBase(context);
        // getAppId is parsed as a decimal int; a value such as "12a" throws NumberFormatException
        // and aborts the rest of init.
        PangrowthInit.init(context, Integer.valueOf(config.getAppId()).intValue());

        applyAdConfig((Application) context.getApplicationContext(), config);
        setupDebugLog(config);

        // Needs both the bundled game SDK and isInitMicroGame; initGameSdk then also checks the
        // partner game status.
        if (SDKIncludeUtils.getPangrowthGameSDKStatus() == SDKIncludeStatus.INCLUDE_STATUS && config.isInitMicroGame()) {
            initGameSdk((Application) context.getApplicationContext(), config);
        }
        // Early return: lucky cat, the DP SDK and RedManager are not set up in the mini-app
        // process, and the success log is not written.
        if (isMiniAppProcess((Application) context.getApplicationContext())) {
            return;
        }

        initLuckyCat((Application) context.getApplicationContext(), config);

        initDpSdk((Application) context.getApplicationContext(), config);
        // Stays false when no red packet config is set; getRedConfig itself must be non-null here
        // or this throws.
        boolean autoShowRedPacket = false;
        if (config.getRedConfig().getRedPacketConfig() != null) {
            autoShowRedPacket = config.getRedConfig().getRedPacketConfig().autoShowRedPacket();
        }
        RedManager.INSTANCE.init(context, autoShowRedPacket);
        TTWebViewHelper.INSTANCE.reportWebViewLoaded();
        Logger.d("PangrowthManager", "init success");

    }

    /**
     * The account is stored before any inclusion check, so getAccount reflects it even when
     * neither partner SDK is included. A null account is still forwarded: the game SDK gets null
     * from buildGameUserInfo and RedPackageSDK gets null.
     */
    public void applyAccount(final PangrowthAccount account) {

        this.account = account;

        if (SDKIncludeUtils.getPartnerGameStatus() == SDKIncludeStatus.INCLUDE_STATUS) {
            PangrowthGameSDK.updateUserInfo(buildGameUserInfo(account));
        }
        if (SDKIncludeUtils.getPartnerLuckycatStatus() == SDKIncludeStatus.INCLUDE_STATUS) {
            RedPackageSDK.applyAccount(account);
        }
    }

    /**
     * Returns null for a null account or a user id of 0 or less. Avatar and nickname are always
     * empty strings; for example, user id 42 becomes userId "42" with the account's login flag and
     * session id.
     */
    public UserInfo buildGameUserInfo(PangrowthAccount account) {
        if (account == null || !isValidUserId(account.getUserId())) {
            return null;
        } else {
            UserInfo userInfo = new UserInfo();
            userInfo.avatarUrl = "";
            userInfo.isLogin = account.isLogin();
            userInfo.nickName = "";
            userInfo.userId = String.valueOf(account.getUserId());
            userInfo.sessionId = account.getSessionId();
            return userInfo;
        }
    }

    private boolean isValidUserId(long userId) {
        return userId > 0;
    }

    public IPangrowthTaskTabFragment getTaskTabFragment() {
        return RedPackageSDK.getFragment();
    }


    /**
     * The listener is set whether or not the DP SDK is included. When it is included,
     * init(application) runs if isInitDpSDK is true, and the no-argument init runs otherwise. When
     * it is absent, nothing else happens.
     */
    private void initDpSdk(Application application, RewardConfig reward) {
        DpSdkManager.INSTANCE.setListener(new com.bytedance.pangrowth.reward.core.manager.DpConfigListener(reward));
        DpSdkManager dpSdkManager = DpSdkManager.INSTANCE;
        if (reward.isInitDpSDK() && SDKIncludeUtils.getDPSDKStatus() == SDKIncludeStatus.INCLUDE_STATUS) {
            dpSdkManager.init(application);
        } else if (SDKIncludeUtils.getDPSDKStatus() == SDKIncludeStatus.INCLUDE_STATUS) {
            //接入了但是不直接初始化
            dpSdkManager.init();
        }
    }

    /**
     * The red-packet config is built only when lucky cat is included. The AppLog observer is
     * registered either way.
     */
    private void initLuckyCat(Application application, RewardConfig config) {
        boolean isIncludeLuckyCat = SDKIncludeUtils.getPartnerLuckycatStatus() == SDKIncludeStatus.INCLUDE_STATUS;
        RedConfig redConfig = config.getRedConfig();
        Logger.d("PangrowthManager", "isIncludeLuckyCat:" + isIncludeLuckyCat);
        if (isIncludeLuckyCat) {
            RedPackageConfig.Builder builder = new RedPackageConfig.Builder();
            // The adapter receives the host's cat function and ad video callback, so red-packet
            // callbacks reach the host. The precreate flag feeds the webview config.
            builder.isDebug(config.isDebug())
                    .isPPE(config.getRedConfig().isPPE())
                    .ppeHeader(config.getRedConfig().getPpeHeader())
                    .redPackageFunction(new com.bytedance.pangrowth.reward.core.manager.RedPackageFuncAdapter(redConfig.getCatFunction(), config.getAdVideoEventCallback()))
                    .appId(config.getAppId())
                    .isPangrowthInnerInitDp(config.isInitDpSDK())
                    .isPangrowthInnerInitMicroApp(config.isInitMicroGame())
                    .accountService(config.getRedConfig().getAccountService())
                    .logService(new com.bytedance.pangrowth.reward.core.manager.LogServiceImpl())
                    .setWebviewConfig(new com.bytedance.pangrowth.reward.core.manager.WebviewConfigImpl(redConfig.isNeedPrecreate()));
            RedPackageSDK.init(application, builder.build());

        }
        // When device ids load, the install id and uuid are passed to LuckyCatToBSDK; the other
        // callbacks do nothing.
        AppLog.addDataObserver(new IDataObserver() {
            @Override
            public void onIdLoaded(String did, String iid, String uuid) {
                LuckyCatToBSDK.onConfigUpdate(iid, uuid);
            }

            @Override
            public void onRemoteIdGet(boolean changed, String oldDid, String newDid, String oldIid, String newIid, String oldSsid, String newSsid) {

            }

            @Override
            public void onRemoteAbConfigGet(boolean changed, JSONObject abConfig) {

            }

            @Override
            public void onAbVidsChange(String vids, String extVids) {

            }

            @Override
            public void onRemoteConfigGet(boolean changed, JSONObject config) {

            }
        });
    }

    /**
     * Copies the app id, debug flag and mock session id into the shared AdConfigStore singleton.
     * DP partner and secure key are set only when a video config exists and are left untouched
     * otherwise.
     */
    private void applyAdConfig(Application application, RewardConfig config) {
        if (config == null) {
            return;
        }
        AdConfigStore configStore = AdConfigStore.INSTANCE;
        configStore.setAppId(config.getAppId());
        configStore.setDebug(config.isDebug());
        if (config.getVideoConfig() != null) {
            configStore.setDpPartner(config.getVideoConfig().getDpPartner());
            configStore.setDpSecureKey(config.getVideoConfig().getDpSecureKey());
        }
        configStore.setMockSessionId(config.getMockSessionId());

    }


    /**
     * Runs only in debug mode. Each version is read only when its SDK is reported as included. Ad
     * type OPEN logs its version, OPPO logs nothing, and any other type logs that no ad SDK was
     * found.
     */
    private void printConfigInfo(RewardConfig config) {
        Logger.d("PangrowthManager", "===========print message start==========");
        Logger.d("PangrowthManager", "pangrowthGame include：" + String.valueOf(SDKIncludeUtils.getPangrowthGameSDKStatus()));
        if (SDKIncludeUtils.getPangrowthGameSDKStatus() == SDKIncludeStatus.INCLUDE_STATUS) {
            Logger.d("PangrowthManager", "pangrowthGame Version:" + PangrowthGameSDK.getVersion());
        }
        Logger.d("PangrowthManager", "partnerGame include：" + SDKIncludeUtils.getPartnerGameStatus());
        Logger.d("PangrowthManager", "DPSDK include：" + String.valueOf(SDKIncludeUtils.getDPSDKStatus()));
        if (SDKIncludeUtils.getDPSDKStatus() == SDKIncludeStatus.INCLUDE_STATUS) {
            Logger.d("PangrowthManager", "DPSDK version:" + DPSdk.getVersion());
        }
        Logger.d("PangrowthManager", "luckycat include：" + SDKIncludeUtils.getPartnerLuckycatStatus());
        Logger.d("PangrowthManager", "live include：" + String.valueOf(SDKIncludeUtils.getLiveStatus()));
        Logger.d("PangrowthManager", "pangrowthSDK Version：" + RewardSDK.INSTANCE.getRewardVersion());

        if (AdTypeUtils.getAdType() == com.bytedance.pangrowthsdk.base.AdSdkType.OPEN) {
            Logger.d("PangrowthManager", "ad SDK Type:" + com.bytedance.pangrowthsdk.base.AdSdkType.OPEN + " version:" + com.bytedance.sdk.openadsdk.TTAdSdk.getAdManager().getSDKVersion());
        } else if (AdTypeUtils.getAdType() != com.bytedance.pangrowthsdk.base.AdSdkType.OPPO) {
            Logger.d("PangrowthManager", "未检查到ad sdk");
        }

        Logger.d("PangrowthManager", "applog include：" + SDKIncludeUtils.getApplogStatus());

        if (SDKIncludeUtils.getApplogStatus() == SDKIncludeStatus.INCLUDE_STATUS) {
            Logger.d("PangrowthManager", "appLog version: " + AppLog.getSdkVersion());

        }

        Logger.d("PangrowthManager", "RewardConfig:" + config.toString());
        Logger.d("PangrowthManager", "===========print message end==========");
    }


    /**
     * Debug mode sets the logger to verbose and dumps the config info. Both the on and off notices
     * are written at error level.
     */
    private void setupDebugLog(RewardConfig reward) {
        if (reward.isDebug()) {
            Logger.setLogLevel(Log.VERBOSE);
            Logger.e("PangrowthManager", "open pangrowthSDK debug");
            printConfigInfo(reward);


        } else {
            Logger.e("PangrowthManager", "close pangrowthSDK debug");
        }

    }

    /**
     * Returns without initializing when the partner game SDK is not included or getGameConfig is
     * null. It is public, so it can also be called outside init.
     */
    public void initGameSdk(Application application, RewardConfig rewardConfig) {
        Logger.d("PangrowthManager", "initGameSdk start:" + SDKIncludeUtils.getPartnerGameStatus().toString());

        if (SDKIncludeUtils.getPartnerGameStatus() == SDKIncludeStatus.INCLUDE_STATUS) {
            boolean gameSdkStatus = SDKIncludeUtils.getPartnerGameStatus() == SDKIncludeStatus.INCLUDE_STATUS;
            Logger.d("PangrowthManager", "initGameSdk :" + gameSdkStatus);
            GameConfig gameConfig = rewardConfig.getGameConfig();
            if (gameConfig == null) {
                return;
            }
            Logger.d("PangrowthManager", "initGameSdk begin");

            AbsLoginService loginService = null;
            if (gameConfig.getGameLoginService() != null) {
                // Wraps the host's game login service as an AbsLoginService; getGameLoginService
                // is read again on each call. When the host gives none, a null loginService is
                // still passed to the builder.
                loginService = new AbsLoginService() {

                    public boolean handleMicroGameActivityLoginResult(int requestCode, int resultCode, Intent intent) {
                        return gameConfig.getGameLoginService().handleMicroGameActivityLoginResult(requestCode, resultCode, intent);
                    }

                    public boolean login(Context context, PangrowthLoginType loginType, HashMap<String, Object> extra) {
                        return gameConfig.getGameLoginService().login(context, loginType, extra);
                    }
                };
            } else {
                Logger.e("PangrowthManager", "initGameSdk loginService is null");
            }
            // Builds the game config from the GameConfig fields, plus the app id, debug flag and
            // ad video callback from the reward config.
            PangrowthGameConfig gameSdkConfig = new PangrowthGameConfig.Builder()
                    .AdVideoEventCallback(rewardConfig.getAdVideoEventCallback())
                    .absLoginService(loginService)
                    .debug(rewardConfig.isDebug())
                    .appId(rewardConfig.getAppId())
                    .excitingVideoId(gameConfig.getExcitingVideoId())
                    .hideFeedbackMenu(gameConfig.isHideFeedbackMenu())
                    .absGameProvider(gameConfig.getGameProvider())
                    .hideShareMenu(gameConfig.isHideShareMenu())
                    .expressViewAcceptedHeight(gameConfig.getExpressViewAcceptedHeight())
                    .expressViewAcceptedWidth(gameConfig.getExpressViewAcceptedWidth())
                    .imageAcceptedHeight(gameConfig.getImageAcceptedHeight())
                    .imageAcceptedWith(gameConfig.getImageAcceptedWith())
                    .siteId(gameConfig.getSiteId())
                    .channel(gameConfig.getChannel())
                    .hostAppName(gameConfig.getHostAppName())
                    .versionCode(gameConfig.getVersionCode())
                    .versionName(gameConfig.getVersionName())
                    .fileProviderAuthority(gameConfig.getFileProviderAuthority())
                    .build();
            PangrowthGameSDK.init(application, gameSdkConfig);
            Logger.d("PangrowthManager", "initGameSdk end");
        }
    }
}
