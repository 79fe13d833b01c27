/*
 * Percent-escapes text, keeping letters, digits and -._~ as they are and writing spaces as %20;
 * null gives an empty string.
 */
package net.mibevel;

import com.google.common.net.PercentEscaper;

public class UrlEncoder {
    final private static PercentEscaper encoder = new PercentEscaper("-._~", false);

    public static String encode(String s) {
        if (s == null)
            return "";
        return encoder.escape(s);
    }
}
