/*
 * Acts both as an r2_2.a_2 text source and as a b_2.a_2 check. Each of the three constructors
 * stores its source together with a flag and records the source's type in kind.
 */
package app.support;

import com.bytedance.bdtracker.i0_2;
import com.bytedance.bdtracker.n0_2;
import com.bytedance.bdtracker.o_2;
import com.bytedance.bdtracker.r2_2;
import com.bytedance.bdtracker.r_2;
import com.bytedance.bdtracker.w1_2;

import org.json.JSONObject;

/**
 * Produces a text from a flag and an object using a static helper, and
 * checks a tracker object through o_2.
 */
public final class MultiTextSupplier implements r2_2.a_2, com.bytedance.bdtracker.b_2.a_2 {

    public final Object target;
    public final boolean enabled;
    /**
     * Set by the constructor that is used: 0 for an i0_2, 1 for a w1_2, 2 for a JSONObject.
     */
    public final int kind;

    public MultiTextSupplier(i0_2 source, boolean enabled) {
        kind = 0;
        this.target = source;
        this.enabled = enabled;
    }

    public MultiTextSupplier(w1_2 source, boolean enabled) {
        kind = 1;
        this.target = source;
        this.enabled = enabled;
    }

    public MultiTextSupplier(boolean enabled, JSONObject source) {
        kind = 2;
        this.enabled = enabled;
        this.target = source;
    }

    @Override
    public String a() {
        // Kind 0 sends the i0_2 target to n0_2.a. Any other kind casts target to JSONObject for
        // r_2.a, which takes the flag first.
        switch (kind) {
            case 0:
                return n0_2.a((i0_2) target, enabled);
            default:
                return r_2.a(enabled, (JSONObject) target);
        }
    }

    @Override
    public boolean a(com.bytedance.bdtracker.c_2 appLog) {
        // The cast requires an instance built with the w1_2 constructor (kind 1). The flag and the
        // given tracker are passed along to o_2.a.
        return o_2.a((w1_2) target, enabled, appLog);
    }
}
