/*
 * Directory entry of a data dump, identified by its tree path; accept calls the visitor's node
 * overload. Equality needs the exact same class, so a DumpItem and a DumpNode with the same path
 * are never equal.
 */
package com.jalvelio.common.dump;

import com.jalvelio.common.treepath.TreePath;

/**
 * Directory container and any children.
 */
public class DumpNode implements DumpEntry {

    private final TreePath path;

    public DumpNode(TreePath path) {
        this.path = path;
    }

    public TreePath getPath() {
        return path;
    }

    @Override
    public void accept(DumpEntryVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DumpNode dumpNode = (DumpNode) o;

        return path != null ? path.equals(dumpNode.path) : dumpNode.path == null;
    }

    @Override
    public int hashCode() {
        return path != null ? path.hashCode() : 0;
    }
}
