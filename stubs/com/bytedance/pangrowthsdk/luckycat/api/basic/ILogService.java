// Stand-in for the ByteDance LuckyCat SDK's log service (not served by any registry).
package com.bytedance.pangrowthsdk.luckycat.api.basic;

public interface ILogService {
    void d(String tag, String msg);
}
