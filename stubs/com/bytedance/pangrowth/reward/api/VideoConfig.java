// Stand-in for the ByteDance Pangrowth reward SDK's video (DP) config (not served by any registry).
package com.bytedance.pangrowth.reward.api;

public class VideoConfig {
    public String dpPartner;
    public String dpSecureKey;

    public String getDpPartner() {
        return dpPartner;
    }

    public String getDpSecureKey() {
        return dpSecureKey;
    }
}
