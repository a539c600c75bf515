// Stand-in for the Alibaba feedback SDK's FeedbackAPI (not served by any registry).
package com.alibaba.sdk.android.feedback.impl;

import java.util.concurrent.Callable;

public final class FeedbackAPI {
    private FeedbackAPI() {}

    /** No feedback service is reachable here, so the error callable always runs. */
    public static void openFeedbackActivity(Callable success, Callable error) {
        try {
            error.call();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
