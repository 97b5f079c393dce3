// Stand-in for the backup engine: marks where the entries below a node start in the index.
package com.jalvelio.index;

import com.jalvelio.common.extra.ExtraMap;
import com.jalvelio.common.treepath.TreePath;

public class IndexNodeListingStartMarkerEntry implements IndexEntry {

    private final TreePath path;
    private final ExtraMap extra;

    public IndexNodeListingStartMarkerEntry(TreePath path, ExtraMap extra) {
        this.path = path;
        this.extra = extra;
    }

    @Override
    public IndexNodeListingStartMarkerEntry path(TreePath path) {
        return new IndexNodeListingStartMarkerEntry(path, extra);
    }

    @Override
    public void accept(IndexEntryVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public TreePath getPath() {
        return path;
    }

    public ExtraMap getExtra() {
        return extra;
    }
}
