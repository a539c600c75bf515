package tools;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Locale;

public final class SizeFormatter {
    private SizeFormatter() {}

    /** Bytes in binary units with two decimals: 512 gives "512B", 5242880 gives "5.00MB". */
    public static String formatSize(long size) {
        if (size < 1024L) {
            return size + "B";
        } else if (size < 1024L * 1024L) {
            return String.format(Locale.ROOT, "%.2fKB", size / 1024.0);
        } else if (size < 1024L * 1024L * 1024L) {
            return String.format(Locale.ROOT, "%.2fMB", size / (1024.0 * 1024.0));
        }
        return String.format(Locale.ROOT, "%.2fGB", size / (1024.0 * 1024.0 * 1024.0));
    }

    /** The installed versionCode of this app, 0 when it cannot be read. */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
