// Stand-in for the backup engine: marks the end of a node in the index, after its listing.
package com.jalvelio.index;

import com.jalvelio.common.treepath.TreePath;

public class IndexNodeEndMarkerEntry implements IndexEntry {

    private final TreePath path;

    public IndexNodeEndMarkerEntry(TreePath path) {
        this.path = path;
    }

    @Override
    public IndexNodeEndMarkerEntry path(TreePath path) {
        return new IndexNodeEndMarkerEntry(path);
    }

    @Override
    public void accept(IndexEntryVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public TreePath getPath() {
        return path;
    }
}
