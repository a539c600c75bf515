// Shrunk name of kotlin.jvm.internal.Intrinsics (null checks); hands on to the real class.
package h3;

import kotlin.jvm.internal.Intrinsics;

public final class h_2 {
    private h_2() {}

    /** Intrinsics.checkNotNullParameter */
    public static void e(Object value, String paramName) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }

    /** Intrinsics.checkNotNullExpressionValue */
    public static void d(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }
}
