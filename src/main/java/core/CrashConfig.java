package core;

import android.content.Context;

/**
 * The crash reporter's settings; {@link #current} is the one in use, set when reporting starts.
 */
public final class CrashConfig {
    public static volatile CrashConfig current;

    public final Context context;

    public CrashConfig(Context context) {
        this.context = context;
    }
}
