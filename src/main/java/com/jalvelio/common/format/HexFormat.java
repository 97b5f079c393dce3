package com.jalvelio.common.format;

public final class HexFormat {

    private HexFormat() {
    }

    /**
     * Two lower-case hex digits, e.g. "0a" for 10 and "ff" for -1.
     */
    public static String toHexString(byte b) {
        // The mask keeps the value within 0..255, so the output is always two digits.
        return String.format("%02x", b & 0xff);
    }
}
