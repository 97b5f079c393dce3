package com.jalvelio.ui.tt;

import com.jalvelio.ui.UiText;

/**
 * A view of the details of a tree entry, shown for the entries that name its key.
 */
public interface TreeTableUiDetailView {

    TreeTableUiDetailKey getKey();

    UiText getTitle();

    java.awt.Component getUI();

    @SuppressWarnings("rawtypes")
    void setModel(TreeTableUiTreeEntry source);
}
