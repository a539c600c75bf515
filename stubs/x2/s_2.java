// Shrunk name of kotlin.Unit; hands on to the real class.
package x2;

import kotlin.Unit;

public final class s_2 {
    private s_2() {}

    /** Unit.INSTANCE */
    public static final Unit a = Unit.INSTANCE;
}
