// Stand-in for the ByteDance Pangrowth reward SDK's host game login service (not served by any registry).
package com.bytedance.pangrowth.reward.api;

import android.content.Context;
import android.content.Intent;

import com.bytedance.pangrowthsdk.luckycat.api.mode.PangrowthLoginType;

import java.util.HashMap;

public interface IGameLoginService {
    boolean handleMicroGameActivityLoginResult(int requestCode, int resultCode, Intent data);

    boolean login(Context context, PangrowthLoginType type, HashMap<String, Object> extra);
}
