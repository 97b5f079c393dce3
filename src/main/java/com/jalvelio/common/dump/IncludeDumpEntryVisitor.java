/*
 * Adds each dump entry to a selection editor and registers the root name of any network path with
 * the storage system. Single entries go in as items and directory entries as nodes. Both overloads
 * include the path first and register its volume second.
 */
package com.jalvelio.common.dump;

import com.jalvelio.common.treepath.NetworkPath;
import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.disk.StorageSystem;
import com.jalvelio.selection.StandardSelectionEditor;

/**
 * Include data from the data dump in the editor and register any network volumes detected with the storage system.
 */
public class IncludeDumpEntryVisitor implements DumpEntryVisitor {

    private final StorageSystem storageSystem;
    private final StandardSelectionEditor editor;

    public IncludeDumpEntryVisitor(StorageSystem storageSystem, StandardSelectionEditor editor) {
        this.storageSystem = storageSystem;
        this.editor = editor;
    }

    @Override
    public void visit(DumpItem dumpItem) {
        TreePath path = dumpItem.getPath();
        editor.includeItem(path);
        if (NetworkPath.isNetworkPath(path)) {
            // Runs once for each network entry, so many entries under one root pass the same root
            // name again.
            storageSystem.addNetworkVolume(path.getRoot().getName());
        }
    }

    @Override
    public void visit(DumpNode dumpNode) {
        TreePath path = dumpNode.getPath();
        editor.includeNode(path);
        if (NetworkPath.isNetworkPath(path)) {
            storageSystem.addNetworkVolume(path.getRoot().getName());
        }
    }
}
