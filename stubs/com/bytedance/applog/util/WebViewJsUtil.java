// Stand-in for the ByteDance AppLog analytics SDK's WebViewJsUtil (not served by any registry).
package com.bytedance.applog.util;

import com.bytedance.bdtracker.c_2;

public final class WebViewJsUtil {
    /** The last call made here, with its input. */
    public static volatile String last;

    /** Callback that receives a script to run. */
    public interface b_2 {
        void a(String js);
    }

    /** The SDK's default H5 bridge answer: true. */
    public static boolean a(c_2 config) {
        last = "WebViewJsUtil.a(" + config + ")";
        return true;
    }

    public static void a(String js) {
        last = "WebViewJsUtil.a(" + js + ")";
    }
}
