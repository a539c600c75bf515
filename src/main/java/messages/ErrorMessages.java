package messages;

public final class ErrorMessages {
    private ErrorMessages() {}

    /** The prefix followed by the exception's toString, e.g. "install err = java.io.IOException: x". */
    public static String format(String prefix, Exception e) {
        return prefix + e;
    }
}
