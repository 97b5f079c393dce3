// Stand-in for the backup engine: the index entry of a link.
package com.jalvelio.index;

import com.jalvelio.common.extra.ExtraMap;
import com.jalvelio.common.treepath.TreePath;

public class IndexLinkCommonEntry implements IndexEntry {

    private final int linkType;
    private final TreePath path;
    private final long changeTime;
    private final long lastModified;
    private final long lastAccessed;
    private final ExtraMap extra;
    private final IndexEntryState state;

    public IndexLinkCommonEntry(int linkType, TreePath path, long changeTime, long lastModified, long lastAccessed, ExtraMap extra) {
        this(linkType, path, changeTime, lastModified, lastAccessed, extra, IndexEntryState.ADDED);
    }

    private IndexLinkCommonEntry(int linkType, TreePath path, long changeTime, long lastModified, long lastAccessed,
                                 ExtraMap extra, IndexEntryState state) {
        this.linkType = linkType;
        this.path = path;
        this.changeTime = changeTime;
        this.lastModified = lastModified;
        this.lastAccessed = lastAccessed;
        this.extra = extra;
        this.state = state;
    }

    public IndexLinkCommonEntry state(IndexEntryState state) {
        return new IndexLinkCommonEntry(linkType, path, changeTime, lastModified, lastAccessed, extra, state);
    }

    @Override
    public IndexLinkCommonEntry path(TreePath path) {
        return new IndexLinkCommonEntry(linkType, path, changeTime, lastModified, lastAccessed, extra, state);
    }

    @Override
    public void accept(IndexEntryVisitor visitor) {
        visitor.visit(this);
    }

    public int getLinkType() {
        return linkType;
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
