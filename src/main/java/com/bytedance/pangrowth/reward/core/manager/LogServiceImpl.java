package com.bytedance.pangrowth.reward.core.manager;

import com.bytedance.common.utility.Logger;
import com.bytedance.pangrowthsdk.luckycat.api.basic.ILogService;

/** Sends LuckyCat's log lines to Logger, so they follow the debug log level. */
public class LogServiceImpl implements ILogService {
    @Override
    public void d(String tag, String msg) {
        Logger.d(tag, msg);
    }
}
