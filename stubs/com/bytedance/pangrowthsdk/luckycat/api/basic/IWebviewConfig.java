// Stand-in for the ByteDance LuckyCat SDK's WebView config (not served by any registry).
package com.bytedance.pangrowthsdk.luckycat.api.basic;

public interface IWebviewConfig {
    boolean isNeedPrecreate();
}
