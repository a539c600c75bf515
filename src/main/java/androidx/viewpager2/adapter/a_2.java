package androidx.viewpager2.adapter;

/** String helper the shrinker left in place of a string-and-long concatenation. */
public final class a_2 {
    private a_2() {}

    public static String a(String str, long value) {
        return str + value;
    }
}
