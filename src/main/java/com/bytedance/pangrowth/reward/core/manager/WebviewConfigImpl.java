package com.bytedance.pangrowth.reward.core.manager;

import com.bytedance.pangrowthsdk.luckycat.api.basic.IWebviewConfig;

/** Whether LuckyCat creates its WebView ahead of use, from RedConfig.isNeedPrecreate. */
public class WebviewConfigImpl implements IWebviewConfig {
    private final boolean needPrecreate;

    public WebviewConfigImpl(boolean needPrecreate) {
        this.needPrecreate = needPrecreate;
    }

    @Override
    public boolean isNeedPrecreate() {
        return needPrecreate;
    }
}
