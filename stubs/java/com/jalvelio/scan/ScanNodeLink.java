// Stand-in for the backup engine: a link found by the scan. The plain scan does not follow or
// report links.
package com.jalvelio.scan;

import com.jalvelio.common.treepath.TreePath;

public class ScanNodeLink implements ScanEntry {

    private final TreePath path;

    public ScanNodeLink(TreePath path) {
        this.path = path;
    }

    @Override
    public TreePath getPath() {
        return path;
    }
}
