/*
 * Compresses a 5500-byte block (55 characters repeated 100 times) into a buffer starting at offset
 * 3, then decompresses it into another buffer at offset 2. Round-tripping at non-zero offsets on
 * both sides shows that offsets and lengths are honoured.
 */
package com.jalvelio.lz4;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Lz4Compression through its JNI stand-in over liblz4 (stubs/native/lz4).
 */
class Lz4CompressionTest {

    @Test
    void aBlockRoundTripsAtTheGivenOffsets() {
        Lz4Compression compression = new Lz4Compression();
        byte[] block = "backup backup backup backup backup backup backup backup".repeat(100).getBytes(StandardCharsets.UTF_8);
        // The output buffer needs the 3 offset bytes plus the worst-case compressed size.
        byte[] compressed = new byte[3 + compression.getMaxCompressedSize(block.length)];

        int compressedLength = compression.compress(block, 0, block.length, compressed, 3);
        byte[] restored = new byte[block.length + 2];
        int restoredLength = compression.decompress(compressed, 3, compressedLength, restored, 2);

        // The text is highly repetitive, so it must shrink below 550 bytes (5500 / 10).
        assertTrue(compressedLength > 0 && compressedLength < block.length / 10, "compressed to " + compressedLength);
        assertEquals(block.length, restoredLength);
        // The first 2 bytes of restored are skipped, because decompression started at offset 2.
        assertArrayEquals(block, Arrays.copyOfRange(restored, 2, restored.length));
    }

}
