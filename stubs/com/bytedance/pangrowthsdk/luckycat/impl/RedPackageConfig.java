// Stand-in for the ByteDance LuckyCat SDK's RedPackageConfig (not served by any registry).
package com.bytedance.pangrowthsdk.luckycat.impl;

import com.bytedance.pangrowthsdk.luckycat.api.basic.AbsRedPackageCustomFunc;
import com.bytedance.pangrowthsdk.luckycat.api.basic.IAccountService;
import com.bytedance.pangrowthsdk.luckycat.api.basic.ILogService;
import com.bytedance.pangrowthsdk.luckycat.api.basic.IWebviewConfig;

public final class RedPackageConfig {
    public boolean debug;
    public boolean ppe;
    public String ppeHeader;
    public AbsRedPackageCustomFunc redPackageFunction;
    public String appId;
    public boolean innerInitDp;
    public boolean innerInitMicroApp;
    public IAccountService accountService;
    public ILogService logService;
    public IWebviewConfig webviewConfig;

    public static final class Builder {
        private final RedPackageConfig config = new RedPackageConfig();

        public Builder isDebug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder isPPE(boolean ppe) {
            config.ppe = ppe;
            return this;
        }

        public Builder ppeHeader(String header) {
            config.ppeHeader = header;
            return this;
        }

        public Builder redPackageFunction(AbsRedPackageCustomFunc function) {
            config.redPackageFunction = function;
            return this;
        }

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder isPangrowthInnerInitDp(boolean init) {
            config.innerInitDp = init;
            return this;
        }

        public Builder isPangrowthInnerInitMicroApp(boolean init) {
            config.innerInitMicroApp = init;
            return this;
        }

        public Builder accountService(IAccountService service) {
            config.accountService = service;
            return this;
        }

        public Builder logService(ILogService service) {
            config.logService = service;
            return this;
        }

        public Builder setWebviewConfig(IWebviewConfig webviewConfig) {
            config.webviewConfig = webviewConfig;
            return this;
        }

        public RedPackageConfig build() {
            return config;
        }
    }
}
