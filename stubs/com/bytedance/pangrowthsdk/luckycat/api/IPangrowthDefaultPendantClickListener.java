// Stand-in for the ByteDance LuckyCat SDK's default pendant click listener type (not served by any registry).
package com.bytedance.pangrowthsdk.luckycat.api;

public interface IPangrowthDefaultPendantClickListener {
}
