package com.talrotro.shared.util;

import com.google.common.base.Splitter;

import java.util.List;

public final class StringUtil {

    private StringUtil() {
    }

    /**
     * Splits at each separator, keeping empty fields: "a::b:" gives [a, , b, ].
     */
    public static List<String> split(String s, char separator) {
        // An empty string gives one empty field, and a null input throws.
        return Splitter.on(separator).splitToList(s);
    }
}
