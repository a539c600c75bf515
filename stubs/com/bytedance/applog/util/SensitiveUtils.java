// Stand-in for the ByteDance AppLog analytics SDK's SensitiveUtils (not served by any registry).
package com.bytedance.applog.util;

import android.content.Context;

import java.net.SocketException;

/** Each getter answers with its own name and its input, so the caller's routing shows. */
public final class SensitiveUtils {
    public static String a() throws SocketException {
        return "SensitiveUtils.a()";
    }

    public static String a(Context context) {
        return "SensitiveUtils.a(" + context + ")";
    }

    public static String b(Context context) {
        return "SensitiveUtils.b(" + context + ")";
    }

    public static String c(Context context) {
        return "SensitiveUtils.c(" + context + ")";
    }

    public static String d(Context context) {
        return "SensitiveUtils.d(" + context + ")";
    }
}
