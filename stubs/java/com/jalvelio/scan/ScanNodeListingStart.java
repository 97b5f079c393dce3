// Stand-in for the backup engine: the start of the entries the scan found below a node.
package com.jalvelio.scan;

import com.jalvelio.common.extra.ExtraMap;
import com.jalvelio.common.treepath.TreePath;

public class ScanNodeListingStart implements ScanEntry {

    private final TreePath path;
    private final ExtraMap extra;

    public ScanNodeListingStart(TreePath path, ExtraMap extra) {
        this.path = path;
        this.extra = extra;
    }

    @Override
    public TreePath getPath() {
        return path;
    }

    public ExtraMap getExtra() {
        return extra;
    }
}
