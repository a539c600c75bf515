// Stand-in for the ByteDance LuckyCat SDK's PangrowthLoginType (not served by any registry).
package com.bytedance.pangrowthsdk.luckycat.api.mode;

public enum PangrowthLoginType {
}
