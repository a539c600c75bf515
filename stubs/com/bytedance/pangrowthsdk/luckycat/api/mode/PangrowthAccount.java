// Stand-in for the ByteDance LuckyCat SDK's PangrowthAccount (not served by any registry).
package com.bytedance.pangrowthsdk.luckycat.api.mode;

public class PangrowthAccount {
    public long userId;
    public boolean login;
    public String sessionId;

    public long getUserId() {
        return userId;
    }

    public boolean isLogin() {
        return login;
    }

    public String getSessionId() {
        return sessionId;
    }
}
