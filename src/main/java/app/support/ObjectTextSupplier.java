/*
 * Adapts a k3_2 to the r2_2.a_2 text interface. a() passes it to i3_2.a when kind is 0 and to
 * i3_2.b for any other kind.
 */
package app.support;

import com.bytedance.bdtracker.i3_2;
import com.bytedance.bdtracker.k3_2;
import com.bytedance.bdtracker.r2_2;

/**
 * Produces a text from an object using a static helper.
 */
public final class ObjectTextSupplier implements r2_2.a_2 {

    public final k3_2 source;
    public final int kind;

    public ObjectTextSupplier(k3_2 source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final String a() {
        switch (kind) {
            case 0:
                return i3_2.a(source);
            default:
                return i3_2.b(source);
        }
    }
}
