package com.jalvelio.common.dump;

import com.jalvelio.common.treepath.NetworkPath;
import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.disk.StorageSystem;

/**
 * Include any network volumes detected in the entries of the dump, so that they're readable from the coming selections.
 */
public class IncludeDumpEntryVolumeVisitor implements DumpEntryVisitor {

    /**
     * Registers only volumes and leaves the selection untouched. Run it before selections read
     * from network paths.
     */
    private final StorageSystem storageSystem;

    public IncludeDumpEntryVolumeVisitor(StorageSystem storageSystem) {
        this.storageSystem = storageSystem;
    }

    @Override
    public void visit(DumpItem dumpItem) {
        addIfNetworkVolume(dumpItem.getPath());
    }

    @Override
    public void visit(DumpNode dumpNode) {
        addIfNetworkVolume(dumpNode.getPath());
    }

    /**
     * Entries that are not on a network path are ignored. Only the root name is passed on.
     */
    private void addIfNetworkVolume(TreePath path) {
        if (NetworkPath.isNetworkPath(path)) {
            storageSystem.addNetworkVolume(path.getRoot().getName());
        }
    }
}
