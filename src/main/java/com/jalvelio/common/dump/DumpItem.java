/*
 * Leaf entry of a data dump, identified only by its tree path. accept calls the visitor's item
 * overload. Equality and hash code depend on the path alone, and two null paths count as equal.
 */
package com.jalvelio.common.dump;

import com.jalvelio.common.treepath.TreePath;

/**
 * Individual item in the data dump, such as a file.
 */
public class DumpItem implements DumpEntry {

    private final TreePath path;

    public DumpItem(TreePath path) {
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

        DumpItem dumpItem = (DumpItem) o;

        return path != null ? path.equals(dumpItem.path) : dumpItem.path == null;

    }

    @Override
    public int hashCode() {
        return path != null ? path.hashCode() : 0;
    }
}
