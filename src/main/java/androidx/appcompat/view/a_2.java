package androidx.appcompat.view;

/** String helper the shrinker left in place of a two-string concatenation. */
public final class a_2 {
    private a_2() {}

    public static String a(String first, String second) {
        return first + second;
    }
}
