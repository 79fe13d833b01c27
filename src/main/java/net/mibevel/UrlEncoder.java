package net.mibevel;

import a.a.a.a.a.a.b_2;

public class UrlEncoder {
    final private static b_2 encoder = new b_2("-._~", false);

    public static String encode(String s) {
        // A null input gives an empty string instead of being passed on to the encoder.
        if (s == null)
            return "";
        return encoder.a(s);
    }
}
