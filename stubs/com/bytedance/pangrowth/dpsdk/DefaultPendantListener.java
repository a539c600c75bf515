// Stand-in for the ByteDance Pangrowth reward SDK's default pendant click listener (not served by any registry).
package com.bytedance.pangrowth.dpsdk;

import com.bytedance.pangrowthsdk.luckycat.api.IPangrowthDefaultPendantClickListener;

public class DefaultPendantListener implements IPangrowthDefaultPendantClickListener {
}
