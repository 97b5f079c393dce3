// Stand-in for the backup engine: the index entry of an item (a file), with its id in the index.
package com.jalvelio.index;

import com.jalvelio.common.Thumbprint;
import com.jalvelio.common.extra.ExtraMap;
import com.jalvelio.common.treepath.TreePath;

public class IndexItemCommonEntry implements IndexEntry {

    private final int id;
    private final TreePath path;
    private final long changeTime;
    private final long lastModified;
    private final long lastAccessed;
    private final long scannedSize;
    private final int dataFormat;
    private final Thumbprint thumbprint;
    private final ExtraMap extra;
    private final IndexEntryState state;

    public IndexItemCommonEntry(int id, TreePath path, long changeTime, long lastModified, long lastAccessed,
                                long scannedSize, int dataFormat, Thumbprint thumbprint, ExtraMap extra) {
        this(id, path, changeTime, lastModified, lastAccessed, scannedSize, dataFormat, thumbprint, extra, IndexEntryState.ADDED);
    }

    private IndexItemCommonEntry(int id, TreePath path, long changeTime, long lastModified, long lastAccessed,
                                 long scannedSize, int dataFormat, Thumbprint thumbprint, ExtraMap extra, IndexEntryState state) {
        this.id = id;
        this.path = path;
        this.changeTime = changeTime;
        this.lastModified = lastModified;
        this.lastAccessed = lastAccessed;
        this.scannedSize = scannedSize;
        this.dataFormat = dataFormat;
        this.thumbprint = thumbprint;
        this.extra = extra;
        this.state = state;
    }

    public IndexItemCommonEntry state(IndexEntryState state) {
        return new IndexItemCommonEntry(id, path, changeTime, lastModified, lastAccessed, scannedSize, dataFormat, thumbprint, extra, state);
    }

    @Override
    public IndexItemCommonEntry path(TreePath path) {
        return new IndexItemCommonEntry(id, path, changeTime, lastModified, lastAccessed, scannedSize, dataFormat, thumbprint, extra, state);
    }

    @Override
    public void accept(IndexEntryVisitor visitor) {
        visitor.visit(this);
    }

    public int getId() {
        return id;
    }

    @Override
    public TreePath getPath() {
        return path;
    }

    public long getChangeTime() {
        return changeTime;
    }

    public long getLastModified() {
        return lastModified;
    }

    public long getLastAccessed() {
        return lastAccessed;
    }

    public long getScannedSize() {
        return scannedSize;
    }

    public int getDataFormat() {
        return dataFormat;
    }

    public Thumbprint getThumbprint() {
        return thumbprint;
    }

    public ExtraMap getExtra() {
        return extra;
    }

    public IndexEntryState getState() {
        return state;
    }
}
