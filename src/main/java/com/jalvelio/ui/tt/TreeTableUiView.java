package com.jalvelio.ui.tt;

/**
 * A view a tree-table controller drives.
 */
public interface TreeTableUiView {
}
