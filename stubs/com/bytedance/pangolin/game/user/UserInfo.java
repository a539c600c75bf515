// Stand-in for the ByteDance Pangrowth game SDK's UserInfo (not served by any registry).
package com.bytedance.pangolin.game.user;

public class UserInfo {
    public String avatarUrl;
    public boolean isLogin;
    public String nickName;
    public String userId;
    public String sessionId;
}
