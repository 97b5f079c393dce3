// Stand-in for the backup engine: writes the content of items to a backup's payload file, in
// blocks of 32 KiB compressed with LZ4, and their footprints to the cache. When the item was in
// the backup before and its cache entry is there, a block whose footprint is unchanged is stored
// as a reference to the same block of the earlier version (a patch); a block that changed-block
// tracking reports unchanged is not read at all, and is stored the same way. The payload file holds
// per item its id, then its block records, then an end record.
package com.jalvelio.backup.patching;

import com.jalvelio.cache.CacheEntryReader;
import com.jalvelio.cache.CacheEntryWriter;
import com.jalvelio.common.Thumbprint;
import com.jalvelio.common.hash.Hash;
import com.jalvelio.index.IndexItemCommonEntry;
import com.jalvelio.lz4.Lz4Compression;
import com.jalvelio.scan.ScanItem;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class Patcher implements Closeable {

    public static final int BLOCK_SIZE = 32768;

    static final int END = 0;
    static final int LZ4 = 1;
    static final int RAW = 2;
    static final int PREVIOUS = 3;

    private final DataOutputStream out;
    private final Lz4Compression compression;
    private final ItemChunkChangedSet.Supplier changedChunks;

    /**
     * @param changedChunks Tells which blocks of an item changed since the backup before.
     */
    public Patcher(Path payloadFile, Lz4Compression compression, ItemChunkChangedSet.Supplier.Factory changedChunks)
            throws IOException {
        this.out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(payloadFile)));
        this.compression = compression;
        this.changedChunks = changedChunks.create(BLOCK_SIZE);
    }

    /**
     * @param previousItem  The item's entry in the backup before, null when it was not there.
     * @param previousCache The cache entry of the previous item, null when there is none.
     * @return The thumbprint of the whole content: the MD5 of its blocks' footprints.
     */
    public Thumbprint write(int itemId, ScanItem item, InputStream content, @Nullable IndexItemCommonEntry previousItem,
                            @Nullable CacheEntryReader previousCache, CacheEntryWriter cache) throws IOException {
        ItemPatchDetail detail = ItemPatchDetail.calculatePatchDetail(previousItem, previousCache);
        List<Hash> previousFootprints = new ArrayList<>();
        ItemChunkChangedSet changed = ItemChunkChangedSet.ALL_ITEMS_CHANGED;
        if (detail.getNormalMode() == PatchMode.PATCH) {
            byte[] footprint = new byte[16];
            while (previousCache.readFootprint(footprint) != null) {
                previousFootprints.add(Hash.md5(footprint));
            }
            if (changedChunks.changeTrackingEnabled(item)) {
                changed = changedChunks.getChangedSet(previousItem.getScannedSize(), item);
            }
        }
        MessageDigest whole = md5();
        byte[] block = new byte[BLOCK_SIZE];
        byte[] compressed = new byte[compression.getMaxCompressedSize(BLOCK_SIZE)];
        out.writeInt(itemId);
        for (int index = 0; ; index++) {
            long offset = (long) index * BLOCK_SIZE;
            int length = 0;
            Hash footprint;
            if (index < previousFootprints.size() && offset < item.getSize() && !changed.hasChanged(index)) {
                content.skipNBytes(Math.min(BLOCK_SIZE, item.getSize() - offset));
                footprint = previousFootprints.get(index);
            } else {
                length = content.readNBytes(block, 0, BLOCK_SIZE);
                if (length == 0) {
                    break;
                }
                MessageDigest blockDigest = md5();
                blockDigest.update(block, 0, length);
                footprint = Hash.md5(blockDigest.digest());
            }
            whole.update(footprint.getValue());
            cache.writeFootprint(footprint);
            if (index < previousFootprints.size() && previousFootprints.get(index).equals(footprint)) {
                out.writeByte(PREVIOUS);
                continue;
            }
            int compressedLength = compression.compress(block, 0, length, compressed, 0);
            // Blocks that LZ4 cannot make smaller are stored as they are.
            if (compressedLength > 0 && compressedLength < length) {
                out.writeByte(LZ4);
                out.writeInt(length);
                out.writeInt(compressedLength);
                out.write(compressed, 0, compressedLength);
            } else {
                out.writeByte(RAW);
                out.writeInt(length);
                out.write(block, 0, length);
            }
        }
        out.writeByte(END);
        return new Thumbprint(Hash.md5(whole.digest()));
    }

    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() throws IOException {
        out.close();
    }
}
