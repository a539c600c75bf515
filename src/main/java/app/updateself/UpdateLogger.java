/*
 * Writes log lines for the self-update code, prefixing each with the tag and the calling file,
 * line and method read from the current stack. Every public entry point goes through println to
 * logInternal, which keeps the stack depth fixed. Varargs callers pass the tag first and the
 * message second, and a missing one becomes an empty string.
 */
package app.updateself;

import android.util.Log;

public final class UpdateLogger {
    public static void logDebug(String... msgs) {
        // Debug output is gated by Log.isLoggable on TAG at VERBOSE, which is off by default.
        // These lines appear only after the tag's log level is raised on the device.
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            println(Log.DEBUG, msgs.length > 0 ? msgs[0] : "", msgs.length > 1 ? msgs[1] : "", null);
        }
    }

    public static void logError(String... msgs) {
        println(Log.ERROR, msgs.length > 0 ? msgs[0] : "", msgs.length > 1 ? msgs[1] : "", null);
    }

    public static void logInfo(String... msgs) {
        println(Log.INFO, msgs.length > 0 ? msgs[0] : "", msgs.length > 1 ? msgs[1] : "", null);
    }

    /**
     * Calling this directly drops the two wrapper frames, so index 3 then names a frame further up
     * the stack than the real caller.
     */
    public static void logInternal(int level, String tag, String msg, Throwable e) {
        StackTraceElement[] traceElements = new Throwable().getStackTrace();
        StringBuilder message = new StringBuilder();
        message.append('[');
        if (tag.length() > 0) {
            message.append(tag);
            message.append(':');
        }
        // Index 3 is the caller of the public logging method
        message.append(traceElements[3].getFileName());
        message.append(':');
        message.append(traceElements[3].getLineNumber());
        message.append(':');
        message.append(traceElements[3].getMethodName());
        message.append("()");
        message.append(']');
        message.append(" ooo ");
        message.append(msg);
        if (e != null) {
            message.append('\n');
            message.append(Log.getStackTraceString(e));
        }

        String msgText = message.toString();
        if (level >= Log.VERBOSE) {
            // Output goes under the tag up/ followed by TAG. TAG is public and not final, so
            // changing it moves both this tag and the debug gate.
            Log.println(level, "up/" + TAG, msgText);
        }
    }

    public static void logVerbose(String... msgs) {
        println(Log.VERBOSE, msgs.length > 0 ? msgs[0] : "", msgs.length > 1 ? msgs[1] : "", null);
    }

    public static void logWarn(String... msgs) {
        println(Log.WARN, msgs.length > 0 ? msgs[0] : "", msgs.length > 1 ? msgs[1] : "", null);
    }

    /** Marks the caller's method; its name, file and line come from the stack. */
    public static void logTrace(String tag) {
        println(Log.VERBOSE, tag, "", null);
    }

    public static void log(int level, String tag, String msg, Throwable e) {
        println(level, tag, msg, e);
    }

    // One frame between the public method and logInternal, so traceElements[3] is the caller.
    private static void println(int level, String tag, String msg, Throwable e) {
        logInternal(level, tag, msg, e);
    }

    public static String TAG = "updateSelfsdk";

}
