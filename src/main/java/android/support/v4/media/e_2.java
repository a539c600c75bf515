package android.support.v4.media;

/** String helper the shrinker left in place of {@code new StringBuilder(String)}. */
public final class e_2 {
    private e_2() {}

    public static StringBuilder a(String str) {
        return new StringBuilder(str);
    }
}
