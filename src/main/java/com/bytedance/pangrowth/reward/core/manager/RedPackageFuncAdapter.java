/*
 * Adapter that the red-packet SDK calls for host-side behaviour, forwarding to the host's
 * AbsRedPackageFunc when one was supplied. openSchema uses the host's result, or the base class
 * result when there is no host. The click and state callbacks run the base class first and then
 * the host. Pendant listeners come from the host when it provides one and from local defaults
 * otherwise.
 */
package com.bytedance.pangrowth.reward.core.manager;

import android.content.Context;

import com.bytedance.common.utility.Logger;
import com.bytedance.pangrowth.reward.api.AbsRedPackageFunc;
import com.bytedance.pangrowthsdk.luckycat.api.IPangrowthDefaultPendantClickListener;
import com.bytedance.pangrowthsdk.luckycat.api.basic.AbsExcitingAdEventCallback;
import com.bytedance.pangrowthsdk.luckycat.api.basic.AbsRedPackageCustomFunc;
import com.bytedance.pangrowthsdk.luckycat.api.basic.IPangrowthPendantClickListener;
import com.bytedance.pangrowthsdk.luckycat.api.mode.DpSDKClickType;
import com.bytedance.ug.sdk.luckycat.api.LuckyCatSDK;
import com.bytedance.ug.sdk.luckycat.api.model.SchemaModel;

import java.util.Map;

public class RedPackageFuncAdapter extends AbsRedPackageCustomFunc {
    private final String tag = "funcAdapter";
    /**
     * May be null; every forwarding method checks it before use.
     */
    private AbsRedPackageFunc redPackageFunc;
    /**
     * Created by pendantDefaultClickListenerProvider on its first call and reused after that.
     */
    private com.bytedance.pangrowth.dpsdk.DefaultPendantListener defaultPendantListener;
    private AbsExcitingAdEventCallback adEventCallback;
    // Fallback pendant listener: opens the default lucky cat page
    private IPangrowthPendantClickListener pendantClickListener = new IPangrowthPendantClickListener() {
        public boolean onPangrowthPendantClick(Context context, boolean fromUser) {
            LuckyCatSDK.openSchema(context
                    , new SchemaModel.Builder()
                            .setPageType(2)
                            .setHideBar(true)
                            .setHideStatusBar(true)
                            .setNeedEncode(true)
                            .build()
            );
            return true;
        }
    };

    public RedPackageFuncAdapter(AbsRedPackageFunc packageFunc, AbsExcitingAdEventCallback adEventCallback) {
        this.redPackageFunc = packageFunc;
        this.adEventCallback = adEventCallback;
    }

    /**
     * The host's result replaces the base result; the base class is used only when there is no
     * host func.
     */
    @Override
    public boolean openSchema(Context context, String scheme) {
        Logger.d(tag, "openSchema?" + (redPackageFunc != null));
        if (redPackageFunc != null) {
            return redPackageFunc.openSchema(context, scheme);
        }
        return super.openSchema(context, scheme);
    }


    @Override
    public void clickDPButton(Context context, DpSDKClickType dpSDKClickType, Map<String, String> map) {
        // The base call runs first, so when a host func exists both the base and the host handle
        // the click.
        super.clickDPButton(context, dpSDKClickType, map);
        Logger.d(tag, "clickDPButton?" + (redPackageFunc != null));
        if (redPackageFunc != null) {
            redPackageFunc.clickDPButton(context, dpSDKClickType, map);
        }
    }

    @Override
    public void clickMicroAppButton(Context context, String schema) {
        super.clickMicroAppButton(context, schema);
        Logger.d(tag, "clickMicroAppButton?" + (redPackageFunc != null) + " schema:" + schema);
        if (redPackageFunc != null) {
            redPackageFunc.clickMicroAppButton(context, schema);
        }

    }

    @Override
    public void updateRedPackageState(boolean showRedPackage) {
        // Same pattern: the base state update runs, then the host's, when present.
        super.updateRedPackageState(showRedPackage);
        Logger.d(tag, "updateRedPackageState?" + (redPackageFunc != null));
        if (redPackageFunc != null) {
            redPackageFunc.updateRedPackageState(showRedPackage);
        }

    }


    /**
     * Returns the ad callback given to the constructor, which may be null.
     */
    public AbsExcitingAdEventCallback excitingAdEventCallbackProvider() {
        Logger.d(tag, "mAdCallback?" + (adEventCallback != null));
        return adEventCallback;
    }



    /**
     * The listener is created on the first call, and the same object is returned on every call
     * after that.
     */
    public IPangrowthDefaultPendantClickListener pendantDefaultClickListenerProvider() {
        Logger.d(tag, "DefaultListener?" + (defaultPendantListener != null));
        if(defaultPendantListener ==null){
            defaultPendantListener= new com.bytedance.pangrowth.dpsdk.DefaultPendantListener();
        }
        return defaultPendantListener;
    }

    /**
     * Uses the host's listener only when both the host func and its provider result are non-null.
     * Otherwise it falls back to the local listener that opens the lucky cat page. The host
     * provider is called twice.
     */
    public IPangrowthPendantClickListener pendantClickListenerProvider() {
        Logger.d(tag, "ClickListener?" + (redPackageFunc != null));
        if (redPackageFunc != null && redPackageFunc.pendantClickListenerProvider() != null) {
            return redPackageFunc.pendantClickListenerProvider();
        }
        return pendantClickListener;
    }
}
