// Stand-in for the backup engine: writes a backup's index file, the tree of its entries in scan
// order. Every entry passes the rewrite function of the index customizers before it is written.
package com.jalvelio.indexio;

import com.jalvelio.common.hash.Hash;
import com.jalvelio.index.IndexEntry;
import com.jalvelio.index.IndexItemCommonEntry;
import com.jalvelio.index.IndexLinkCommonEntry;
import com.jalvelio.index.IndexNodeCommonEntry;
import com.jalvelio.index.IndexNodeListingStartMarkerEntry;
import com.google.common.base.Function;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class IndexOutput implements Closeable {

    private final DataOutputStream out;
    private final Function<IndexEntry, IndexEntry> rewriteFunction;

    public IndexOutput(Path file, IndexHeader header, Function<IndexEntry, IndexEntry> rewriteFunction) throws IOException {
        this.out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(file)));
        this.rewriteFunction = rewriteFunction;
        IndexFormat.writeExtra(out, header.getExtra());
    }

    public void writeItem(IndexItemCommonEntry entry) throws IOException {
        IndexItemCommonEntry item = (IndexItemCommonEntry) rewriteFunction.apply(entry);
        out.writeByte(IndexFormat.ITEM);
        out.writeInt(item.getId());
        IndexFormat.writePath(out, item.getPath());
        out.writeLong(item.getChangeTime());
        out.writeLong(item.getLastModified());
        out.writeLong(item.getLastAccessed());
        out.writeLong(item.getScannedSize());
        out.writeInt(item.getDataFormat());
        Hash hash = item.getThumbprint().getHash();
        out.writeByte(hash.getType().ordinal());
        out.writeShort(hash.getValue().length);
        out.write(hash.getValue());
        IndexFormat.writeExtra(out, item.getExtra());
        out.writeByte(item.getState().ordinal());
    }

    public void writeLink(IndexLinkCommonEntry entry) throws IOException {
        IndexLinkCommonEntry link = (IndexLinkCommonEntry) rewriteFunction.apply(entry);
        out.writeByte(IndexFormat.LINK);
        out.writeInt(link.getLinkType());
        IndexFormat.writePath(out, link.getPath());
        out.writeLong(link.getChangeTime());
        out.writeLong(link.getLastModified());
        out.writeLong(link.getLastAccessed());
        IndexFormat.writeExtra(out, link.getExtra());
        out.writeByte(link.getState().ordinal());
    }

    public void writeNode(IndexNodeCommonEntry entry) throws IOException {
        IndexNodeCommonEntry node = (IndexNodeCommonEntry) rewriteFunction.apply(entry);
        out.writeByte(IndexFormat.NODE);
        IndexFormat.writePath(out, node.getPath());
        out.writeLong(node.getChangeTime());
        out.writeLong(node.getLastModified());
        out.writeLong(node.getLastAccessed());
        IndexFormat.writeExtra(out, node.getExtra());
        out.writeByte(node.getState().ordinal());
    }

    public void writeNodeListingStart(IndexNodeListingStartMarkerEntry entry) throws IOException {
        IndexNodeListingStartMarkerEntry start = (IndexNodeListingStartMarkerEntry) rewriteFunction.apply(entry);
        out.writeByte(IndexFormat.LISTING_START);
        IndexFormat.writePath(out, start.getPath());
        IndexFormat.writeExtra(out, start.getExtra());
    }

    public void writeNodeListingEnd() throws IOException {
        out.writeByte(IndexFormat.LISTING_END);
    }

    public void writeNodeEnd() throws IOException {
        out.writeByte(IndexFormat.NODE_END);
    }

    /**
     * Ends the index; a file that was not closed has no end record and does not read.
     */
    @Override
    public void close() throws IOException {
        out.writeByte(IndexFormat.END);
        out.close();
    }
}
