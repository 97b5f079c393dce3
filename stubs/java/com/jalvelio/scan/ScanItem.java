// Stand-in for the backup engine: an item (a file) found by the scan.
package com.jalvelio.scan;

import com.jalvelio.common.treepath.TreePath;

public class ScanItem implements ScanEntry {

    private final TreePath path;
    private final long size;
    private final long changeTime;
    private final long lastModified;
    private final long lastAccessed;

    public ScanItem(TreePath path, long size, long changeTime, long lastModified, long lastAccessed) {
        this.path = path;
        this.size = size;
        this.changeTime = changeTime;
        this.lastModified = lastModified;
        this.lastAccessed = lastAccessed;
    }

    @Override
    public TreePath getPath() {
        return path;
    }

    public long getSize() {
        return size;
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
}
