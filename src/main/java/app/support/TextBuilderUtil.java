package app.support;

/**
 * Utility for appending two strings separated by a char to a StringBuilder.
 */
public final class TextBuilderUtil {

    /**
     * Appends key, separator and value in that order, with no escaping of either string.
     */
    public static void appendWithSeparator(StringBuilder sb, String key, char separator, String value) {
        sb.append(key);
        sb.append(separator);
        sb.append(value);
    }
}
