// Stand-in for the backup engine: the end of the entries the scan found below a node.
package com.jalvelio.scan;

import com.jalvelio.common.treepath.TreePath;

public class ScanNodeListingEnd implements ScanEntry {

    private final TreePath path;

    public ScanNodeListingEnd(TreePath path) {
        this.path = path;
    }

    @Override
    public TreePath getPath() {
        return path;
    }
}
