// Stand-in for the backup engine: an entry of a backup index.
package com.jalvelio.index;

import com.jalvelio.common.treepath.TreePath;

public interface IndexEntry {

    TreePath getPath();

    /**
     * @return An entry like this one, at the given path.
     */
    IndexEntry path(TreePath path);

    void accept(IndexEntryVisitor visitor);

}
