/*
 * Text helpers: trimText strips surrounding whitespace and passes the text through a
 * newline-splitting rebuild, and formatPercent renders a fraction as a whole percentage through
 * one shared percent formatter.
 */
package app.updateself;

import android.text.TextUtils;

import java.text.NumberFormat;

public class TextUtil {
    public static final NumberFormat percentFormat = NumberFormat.getPercentInstance();
    static {
        // Zero fraction digits makes formatPercent round to whole percents, e.g. 0.256f gives 26%
        // in a typical locale.
        percentFormat.setMaximumFractionDigits(0);
    }
    /**
     * Trims surrounding whitespace; null or blank input gives an empty string.
     */
    public static final String trimText(String str) {
        String ret = str == null ? "" : str;
        if (!TextUtils.isEmpty(ret)) {
            int l = ret.length();
            if(l != 0) {
                int st = 0;
                // Advances past leading whitespace; e.g. "  a b \n" becomes "a b \n" here, then "a
                // b" after the trailing loop.
                while (st != l && Character.isWhitespace(ret.charAt(st))) {
                    st++;
                }
                ret = ret.substring(st, l);
            }
            if (ret != null) {
                int end = ret.length();
                if (end != 0) {
                    while ((0 != end) && Character.isWhitespace(ret.charAt(end - 1))) {
                        end--;
                    }
                    ret = ret.substring(0, end);
                }
            }
        }

        if (TextUtils.isEmpty(ret)) {
            return  "";
        } else {
            boolean flag;
            // ret is non-empty here and "\n" is a non-empty literal, so flag is false and the
            // newline pass runs.
            if (!TextUtils.isEmpty(ret) && !TextUtils.isEmpty("\n")) {
                flag = false;
            } else {
                flag = true;
            }

            if (flag) {
                return ret;
            } else {
                int pos = ret.indexOf("\n", 0);
                if (pos != -1) {
                    StringBuilder stringBuilder = new StringBuilder(ret.length() + 0);
                    // Starting at -1, the decrement never reaches zero in practice, so the loop
                    // runs until no newline remains.
                    int intervalLeft = -1;
                    int startPoint = 0;
                    do {
                        // Copies each segment and restores its newline, so the rebuilt text has
                        // the same characters as ret.
                        stringBuilder.append(ret.substring(startPoint, pos));
                        stringBuilder.append("\n");
                        startPoint = pos + 1;
                        if (--intervalLeft == 0) {
                            break;
                        }

                        pos = ret.indexOf("\n", startPoint);
                    } while (pos != -1);

                    stringBuilder.append(ret.substring(startPoint));
                    ret = stringBuilder.toString();
                }

                return ret;
            }
        }

    }
    public static final String formatPercent(float value) {
        return percentFormat.format(value);
    }
}
