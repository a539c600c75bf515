// Stand-in for the ByteDance Pangrowth reward SDK's RedConfig (not served by any registry).
package com.bytedance.pangrowth.reward.api;

import com.bytedance.pangrowthsdk.luckycat.api.basic.IAccountService;

public class RedConfig {
    public RedPacketConfig redPacketConfig;
    public boolean ppe;
    public String ppeHeader;
    public AbsRedPackageFunc catFunction;
    public IAccountService accountService;
    public boolean needPrecreate;

    public RedPacketConfig getRedPacketConfig() {
        return redPacketConfig;
    }

    public boolean isPPE() {
        return ppe;
    }

    public String getPpeHeader() {
        return ppeHeader;
    }

    public AbsRedPackageFunc getCatFunction() {
        return catFunction;
    }

    public IAccountService getAccountService() {
        return accountService;
    }

    public boolean isNeedPrecreate() {
        return needPrecreate;
    }
}
