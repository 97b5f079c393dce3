// Stand-in for the backup engine: reads a backup's index file written by IndexOutput, from the
// header to the last entry.
package com.jalvelio.indexio;

import com.jalvelio.common.Thumbprint;
import com.jalvelio.common.hash.Hash;
import com.jalvelio.common.hash.HashType;
import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.common.treepath.TreePathFactory;
import com.jalvelio.index.IndexEntry;
import com.jalvelio.index.IndexEntryState;
import com.jalvelio.index.IndexItemCommonEntry;
import com.jalvelio.index.IndexLinkCommonEntry;
import com.jalvelio.index.IndexNodeCommonEntry;
import com.jalvelio.index.IndexNodeEndMarkerEntry;
import com.jalvelio.index.IndexNodeListingEndMarkerEntry;
import com.jalvelio.index.IndexNodeListingStartMarkerEntry;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;

public class IndexSequentialReader implements IndexEntryReader, Closeable {

    private final DataInputStream in;
    private final TreePathFactory treePathFactory;
    private final IndexHeader header;
    /**
     * The paths of the nodes whose end is still to come; the end markers carry no path of their own.
     */
    private final Deque<TreePath> openNodes = new ArrayDeque<>();

    public IndexSequentialReader(Path file, TreePathFactory treePathFactory) throws IOException {
        this.in = new DataInputStream(new BufferedInputStream(Files.newInputStream(file)));
        this.treePathFactory = treePathFactory;
        this.header = new IndexHeader(IndexFormat.readExtra(in));
    }

    public IndexHeader header() throws IOException {
        return header;
    }

    @Override
    public IndexEntry readEntry() throws IOException {
        int tag = in.readByte();
        switch (tag) {
            case IndexFormat.END:
                return null;
            case IndexFormat.ITEM: {
                int id = in.readInt();
                TreePath path = IndexFormat.readPath(in, treePathFactory);
                long changeTime = in.readLong();
                long lastModified = in.readLong();
                long lastAccessed = in.readLong();
                long size = in.readLong();
                int dataFormat = in.readInt();
                HashType hashType = HashType.values()[in.readByte()];
                byte[] hash = new byte[in.readShort()];
                in.readFully(hash);
                return new IndexItemCommonEntry(id, path, changeTime, lastModified, lastAccessed, size, dataFormat,
                        hashType == HashType.NONE ? Thumbprint.NONE : new Thumbprint(new Hash(hashType, hash)),
                        IndexFormat.readExtra(in))
                        .state(IndexEntryState.values()[in.readByte()]);
            }
            case IndexFormat.LINK:
                return new IndexLinkCommonEntry(in.readInt(), IndexFormat.readPath(in, treePathFactory),
                        in.readLong(), in.readLong(), in.readLong(), IndexFormat.readExtra(in))
                        .state(IndexEntryState.values()[in.readByte()]);
            case IndexFormat.NODE: {
                IndexNodeCommonEntry node = new IndexNodeCommonEntry(IndexFormat.readPath(in, treePathFactory),
                        in.readLong(), in.readLong(), in.readLong(), IndexFormat.readExtra(in))
                        .state(IndexEntryState.values()[in.readByte()]);
                openNodes.push(node.getPath());
                return node;
            }
            case IndexFormat.LISTING_START:
                return new IndexNodeListingStartMarkerEntry(IndexFormat.readPath(in, treePathFactory), IndexFormat.readExtra(in));
            case IndexFormat.LISTING_END:
                return new IndexNodeListingEndMarkerEntry(openNodes.peek());
            case IndexFormat.NODE_END:
                return new IndexNodeEndMarkerEntry(openNodes.pop());
            default:
                throw new IOException("Unknown index record " + tag);
        }
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
