// Stand-in for the backup engine: the end of a node the scan found, after its listing.
package com.jalvelio.scan;

import com.jalvelio.common.treepath.TreePath;

public class ScanNodeEnd implements ScanEntry {

    private final TreePath path;

    public ScanNodeEnd(TreePath path) {
        this.path = path;
    }

    @Override
    public TreePath getPath() {
        return path;
    }
}
