package com.jalvelio.ui.tt;

/**
 * Names the view that shows the details of a tree entry: the table of its children
 * ("file_table") or one of the panel's detail views. A compact table leaves the error and warning
 * texts out of its rows.
 */
public class TreeTableUiDetailKey {

    static final String TABLE_VIEW_NAME = "file_table";

    public static final TreeTableUiDetailKey COMPACT_DETAIL_KEY = new TreeTableUiDetailKey(TABLE_VIEW_NAME, true);
    public static final TreeTableUiDetailKey FULL_DETAIL_KEY = new TreeTableUiDetailKey(TABLE_VIEW_NAME);

    private final String viewName;
    private final boolean compact;

    public TreeTableUiDetailKey(String viewName) {
        this(viewName, false);
    }

    public TreeTableUiDetailKey(String viewName, boolean compact) {
        this.viewName = viewName;
        this.compact = compact;
    }

    public String getViewName() {
        return viewName;
    }

    boolean isCompact() {
        return compact;
    }
}
