// Shrunk name of kotlin.jvm.internal.Reflection; hands on to the real class.
package h3;

import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

public final class v_2 {
    private v_2() {}

    /** Reflection.getOrCreateKotlinClass */
    public static KClassName a(Class<?> cls) {
        return new KClassName(Reflection.getOrCreateKotlinClass(cls));
    }

    /** The KClass as the shrunk code sees it. */
    public static final class KClassName {
        public final KClass<?> kClass;

        KClassName(KClass<?> kClass) {
            this.kClass = kClass;
        }

        /** KClass.getQualifiedName */
        public String d() {
            return kClass.getQualifiedName();
        }
    }
}
