// Stand-in for the backup engine: the index entry of a node (a folder).
package com.jalvelio.index;

import com.jalvelio.common.extra.ExtraMap;
import com.jalvelio.common.treepath.TreePath;

public class IndexNodeCommonEntry implements IndexEntry {

    private final TreePath path;
    private final long changeTime;
    private final long lastModified;
    private final long lastAccessed;
    private final ExtraMap extra;
    private final IndexEntryState state;

    public IndexNodeCommonEntry(TreePath path, long changeTime, long lastModified, long lastAccessed, ExtraMap extra) {
        this(path, changeTime, lastModified, lastAccessed, extra, IndexEntryState.ADDED);
    }

    private IndexNodeCommonEntry(TreePath path, long changeTime, long lastModified, long lastAccessed,
                                 ExtraMap extra, IndexEntryState state) {
        this.path = path;
        this.changeTime = changeTime;
        this.lastModified = lastModified;
        this.lastAccessed = lastAccessed;
        this.extra = extra;
        this.state = state;
    }

    public IndexNodeCommonEntry state(IndexEntryState state) {
        return new IndexNodeCommonEntry(path, changeTime, lastModified, lastAccessed, extra, state);
    }

    @Override
    public IndexNodeCommonEntry path(TreePath path) {
        return new IndexNodeCommonEntry(path, changeTime, lastModified, lastAccessed, extra, state);
    }

    @Override
    public void accept(IndexEntryVisitor visitor) {
        visitor.visit(this);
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

    public ExtraMap getExtra() {
        return extra;
    }

    public IndexEntryState getState() {
        return state;
    }
}
