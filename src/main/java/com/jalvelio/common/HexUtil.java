package com.jalvelio.common;

/**
 * Formats bytes for trace logs.
 */
public final class HexUtil {

    private static final int BYTES_PER_LINE = 16;

    private HexUtil() {
    }

    /**
     * One line per 16 bytes: the offset from the start of the dump, the bytes in hex and the
     * printable ASCII characters, other bytes shown as '.'.
     */
    public static String hexdump(byte[] data, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        for (int line = 0; line < length; line += BYTES_PER_LINE) {
            int count = Math.min(BYTES_PER_LINE, length - line);
            // The offset counts from the start of the dump, not from the start of the array.
            sb.append(String.format("%08x ", line));
            for (int i = 0; i < BYTES_PER_LINE; i++) {
                if (i < count) {
                    // The mask turns the signed byte into 0..255, so -1 prints as ff, not as a
                    // negative number.
                    sb.append(String.format(" %02x", data[offset + line + i] & 0xff));
                } else {
                    // Pads a short last line so the ASCII column still lines up; a last line of 5
                    // bytes gets 11 such gaps.
                    sb.append("   ");
                }
            }
            sb.append("  |");
            for (int i = 0; i < count; i++) {
                int b = data[offset + line + i] & 0xff;
                sb.append(b >= 0x20 && b < 0x7f ? (char) b : '.');
            }
            sb.append("|\n");
        }
        return sb.toString();
    }
}
