// Stand-in for the ByteDance DP content SDK's live init listener (not served by any registry).
package com.bytedance.sdk.dp;

public interface ILiveListener {
    void onLiveInitResult(boolean success);
}
