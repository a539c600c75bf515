// Stand-in for the ByteDance DP content SDK's DPSdkConfig (not served by any registry).
package com.bytedance.sdk.dp;

public class DPSdkConfig {
    public boolean debug;
    public String partner;
    public String secureKey;
}
