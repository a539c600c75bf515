/*
 * Color-state helpers for ripple-style drawing. One helper turns a null ColorStateList into
 * transparent and, on older Android, warns when the default color is transparent. The other tests
 * whether a state set is both enabled and interactive.
 */
package ui.colors;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ColorStateHelper {
    @VisibleForTesting
    public static final String TAG = ColorStateHelper.class.getSimpleName();
    public static final int[] ENABLED_PRESSED_STATE =
            new int[] {android.R.attr.state_enabled, android.R.attr.state_pressed};

    @NonNull
    public static ColorStateList withDefaultColor(@Nullable ColorStateList colorStateList) {
        if (colorStateList == null) {
            return ColorStateList.valueOf(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1
                && Color.alpha(colorStateList.getDefaultColor()) == 0
                && Color.alpha(colorStateList.getColorForState(ENABLED_PRESSED_STATE, Color.TRANSPARENT)) != 0) {
            // The warning fires only up to API 27, when the default color is fully transparent but
            // the enabled-and-pressed color is not. The list is returned unchanged either way.
            Log.w(
                    TAG,
                    "Use a non-transparent color for the default color as it will be used to finish"
                            + " ripple animations.");
        }

        return colorStateList;
    }

    public static boolean isInteractiveState(@NonNull int[] stateSet) {
        boolean isEnabled = false;
        boolean isInteractive = false;
        for (int state : stateSet) {
            if (state == android.R.attr.state_enabled) {
                isEnabled = true;
            } else if (state == android.R.attr.state_focused
                    || state == android.R.attr.state_pressed
                    || state == android.R.attr.state_hovered) {
                isInteractive = true;
            }
        }
        // Example: {enabled, pressed} gives true, while {pressed} alone or an empty set gives
        // false.
        return isEnabled && isInteractive;
    }
}
