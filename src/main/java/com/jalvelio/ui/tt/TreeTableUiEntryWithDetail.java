package com.jalvelio.ui.tt;

/**
 * An entry whose details the panel shows by the key it names.
 */
public interface TreeTableUiEntryWithDetail {

    TreeTableUiDetailKey getDetail();

    /**
     * Null goes back to the entry's default detail.
     */
    void setDetail(TreeTableUiDetailKey detail);
}
