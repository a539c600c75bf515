/*
 * Wraps one of three targets as a Runnable. The constructor that is used fixes kind, and run()
 * casts target back to the matching type and invokes that type's action.
 */
package app.support;

import android.content.Context;

import com.bytedance.bdtracker.i3_2;
import com.bytedance.bdtracker.j1_2;
import com.bytedance.bdtracker.m2_2;

/**
 * Deferred proxy for runnable actions across several classes:
 * i3_2.b(), j1_2.a(), m2_2.b(Context).
 */
public final class DeferredTask implements Runnable {

    /**
     * Set only by the constructors, together with target: 0 for an i3_2, 1 for a j1_2, 2 for a
     * Context. The casts in run() therefore always match the stored object.
     */
    public final int kind;
    public final Object target;

    public DeferredTask(i3_2 task) {
        kind = 0;
        target = task;
    }

    public DeferredTask(j1_2 task) {
        kind = 1;
        target = task;
    }

    public DeferredTask(Context context) {
        kind = 2;
        target = context;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((i3_2) target).b();
                break;
            case 1:
                j1_2.a((j1_2) target);
                break;
            default:
                m2_2.b((Context) target);
                break;
        }
    }
}
