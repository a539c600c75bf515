/*
 * Holds an f2_2 and a name. On a() it hands both to f2_2.a when kind is 0, or to f2_2.b for every
 * other kind, and returns that helper's text.
 */
package app.support;

import com.bytedance.bdtracker.f2_2;
import com.bytedance.bdtracker.r2_2;

/**
 * Produces a text from a pair using a static helper.
 */
public final class PairTextSupplier implements r2_2.a_2 {

    public final f2_2 source;
    public final String name;
    public final int kind;

    public PairTextSupplier(f2_2 source, String name, int kind) {
        this.kind = kind;
        this.source = source;
        this.name = name;
    }

    @Override
    public final String a() {
        switch (kind) {
            case 0:
                return f2_2.a(source, name);
            default:
                return f2_2.b(source, name);
        }
    }
}
