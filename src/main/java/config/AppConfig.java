/*
 * Reads one entry of the app's own manifest meta-data through the PackageManager and returns it as
 * text, or null.
 */
package config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class AppConfig {
    private AppConfig() {}

    /** The application's manifest meta-data value for key as text, or null when it is absent. */
    public static String getMetaValue(Context context, String key) {
        try {
            // The GET_META_DATA flag is needed for info.metaData to be filled in.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // metaData is null when the manifest declares no meta-data at all.
            Object value = metaData == null ? null : metaData.get(key);
            // String.valueOf turns a number or boolean entry into text, so 5 gives "5".
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
