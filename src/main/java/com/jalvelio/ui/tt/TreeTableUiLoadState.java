package com.jalvelio.ui.tt;

/**
 * Whether the children of a tree entry are known.
 */
public enum TreeTableUiLoadState {
    UNLOADED,
    LOADING,
    LOADED
}
