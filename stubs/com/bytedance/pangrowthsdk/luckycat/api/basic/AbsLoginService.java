// Stand-in for the ByteDance LuckyCat SDK's AbsLoginService (not served by any registry).
package com.bytedance.pangrowthsdk.luckycat.api.basic;

import android.content.Context;
import android.content.Intent;

import com.bytedance.pangrowthsdk.luckycat.api.mode.PangrowthLoginType;

import java.util.HashMap;

public abstract class AbsLoginService {
    public abstract boolean handleMicroGameActivityLoginResult(int requestCode, int resultCode, Intent data);

    public abstract boolean login(Context context, PangrowthLoginType type, HashMap<String, Object> extra);
}
