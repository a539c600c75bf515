/*
 * Adapts an Activity to the r2_2.a_2 text interface and picks one of two o_2 helpers by kind each
 * time a() is called.
 */
package app.support;

import android.app.Activity;

import com.bytedance.bdtracker.o_2;
import com.bytedance.bdtracker.r2_2;

/**
 * Produces text from an Activity using two static helpers in o_2.
 */
public final class ActivityTextSupplier implements r2_2.a_2 {

    public final Activity activity;
    public final int kind;

    public ActivityTextSupplier(Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final String a() {
        // Only kind 0 selects o_2.a; every other value, negatives included, falls through to
        // o_2.b.
        switch (kind) {
            case 0:
                return o_2.a(activity);
            default:
                return o_2.b(activity);
        }
    }
}
