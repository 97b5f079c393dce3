// Stand-in for the backup engine: marks where the entries below a node end in the index.
package com.jalvelio.index;

import com.jalvelio.common.treepath.TreePath;

public class IndexNodeListingEndMarkerEntry implements IndexEntry {

    private final TreePath path;

    public IndexNodeListingEndMarkerEntry(TreePath path) {
        this.path = path;
    }

    @Override
    public IndexNodeListingEndMarkerEntry path(TreePath path) {
        return new IndexNodeListingEndMarkerEntry(path);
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
