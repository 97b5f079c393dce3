package com.jalvelio.ui.tt;

import com.jalvelio.common.treepath.TreePath;

/**
 * The root of a tree-table.
 */
public interface TreeTableUiContainer {

    TreePath getPath();
}
