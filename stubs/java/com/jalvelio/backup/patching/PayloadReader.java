// Stand-in for the backup engine: reads the item contents of a payload file written by Patcher,
// block by block.
package com.jalvelio.backup.patching;

import com.jalvelio.lz4.Lz4Compression;

import java.io.Closeable;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayloadReader implements Closeable {

    private final RandomAccessFile file;
    private final Lz4Compression compression;
    /**
     * The positions of the block records of each item in the file.
     */
    private final Map<Integer, List<Long>> blocks = new HashMap<>();

    public PayloadReader(Path payloadFile, Lz4Compression compression) throws IOException {
        this.file = new RandomAccessFile(payloadFile.toFile(), "r");
        this.compression = compression;
        while (file.getFilePointer() < file.length()) {
            List<Long> positions = new ArrayList<>();
            blocks.put(file.readInt(), positions);
            for (int kind; (kind = file.readByte()) != Patcher.END; ) {
                positions.add(file.getFilePointer() - 1);
                if (kind == Patcher.LZ4) {
                    file.readInt();
                }
                if (kind == Patcher.LZ4 || kind == Patcher.RAW) {
                    int stored = file.readInt();
                    file.seek(file.getFilePointer() + stored);
                }
            }
        }
    }

    /**
     * @throws IOException when the payload holds no content of the item
     */
    public int getBlockCount(int itemId) throws IOException {
        return positions(itemId).size();
    }

    /**
     * @return The content of the block; null when the block is the same as in the item's version in
     * the backup before.
     */
    public byte[] readBlock(int itemId, int index) throws IOException {
        file.seek(positions(itemId).get(index));
        int kind = file.readByte();
        if (kind == Patcher.PREVIOUS) {
            return null;
        }
        byte[] block = new byte[file.readInt()];
        if (kind == Patcher.RAW) {
            file.readFully(block);
            return block;
        }
        byte[] compressed = new byte[file.readInt()];
        file.readFully(compressed);
        if (compression.decompress(compressed, 0, compressed.length, block, 0) != block.length) {
            throw new IOException("Corrupt block " + index + " of item " + itemId);
        }
        return block;
    }

    private List<Long> positions(int itemId) throws IOException {
        List<Long> positions = blocks.get(itemId);
        if (positions == null) {
            throw new IOException("No content of item " + itemId + " in the payload");
        }
        return positions;
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
