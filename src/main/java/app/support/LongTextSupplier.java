package app.support;

import com.bytedance.bdtracker.b3_2;
import com.bytedance.bdtracker.r2_2;

/**
 * Produces a text from a long value using a static helper of b3_2.
 */
public final class LongTextSupplier implements r2_2.a_2 {

    public final long value;
    public final int kind;

    public LongTextSupplier(long value, int kind) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final String a() {
        // Kind 0 selects b3_2.a; every other kind value, negative ones included, selects b3_2.b.
        switch (kind) {
            case 0:
                return b3_2.a(value);
            default:
                return b3_2.b(value);
        }
    }
}
