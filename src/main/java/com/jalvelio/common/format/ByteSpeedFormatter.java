package com.jalvelio.common.format;

/**
 * Formats transfer speeds with the byte sizes of the given {@link ByteSizeFormatter}.
 */
public class ByteSpeedFormatter {

    private final ByteSizeFormatter byteSizeFormatter;

    public ByteSpeedFormatter(ByteSizeFormatter byteSizeFormatter) {
        // Keeps the given formatter itself; it is shared, not copied.
        this.byteSizeFormatter = byteSizeFormatter;
    }
}
