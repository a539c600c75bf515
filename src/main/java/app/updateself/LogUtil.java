/*
 * Writes an error-level log entry joining a prefix with the exception's string form.
 */
package app.updateself;

import android.util.Log;

public final class LogUtil {
    public static void logError(String prefix,Exception e,String tag) {
        Log.e(tag, prefix+ "" + e);
    }
}
