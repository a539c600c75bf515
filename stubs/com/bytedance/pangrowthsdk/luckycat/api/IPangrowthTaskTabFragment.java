// Stand-in for the ByteDance LuckyCat SDK's task tab fragment handle (not served by any registry).
package com.bytedance.pangrowthsdk.luckycat.api;

public interface IPangrowthTaskTabFragment {
}
