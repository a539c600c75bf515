// Stand-in for the ByteDance LuckyCat SDK's pendant click listener (not served by any registry).
package com.bytedance.pangrowthsdk.luckycat.api.basic;

import android.content.Context;

public interface IPangrowthPendantClickListener {
    boolean onPangrowthPendantClick(Context context, boolean fromUser);
}
