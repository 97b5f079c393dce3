// Stand-in for the backup engine: a node (a folder) found by the scan.
package com.jalvelio.scan;

import com.jalvelio.common.extra.ExtraMap;
import com.jalvelio.common.treepath.TreePath;

public class ScanNode implements ScanEntry {

    private final TreePath path;
    private final long changeTime;
    private final long lastModified;
    private final long lastAccessed;
    private final ExtraMap extra;

    public ScanNode(TreePath path, long changeTime, long lastModified, long lastAccessed, ExtraMap extra) {
        this.path = path;
        this.changeTime = changeTime;
        this.lastModified = lastModified;
        this.lastAccessed = lastAccessed;
        this.extra = extra;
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
}
