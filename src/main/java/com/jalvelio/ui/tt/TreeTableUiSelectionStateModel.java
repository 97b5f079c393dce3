package com.jalvelio.ui.tt;

import com.jalvelio.selection.basic.BasicLayeredSelectionModelEditor;
import com.jalvelio.ui.model.TreeUiRule;

/**
 * The selection the entries of a tree-table show and change.
 */
public interface TreeTableUiSelectionStateModel {

    BasicLayeredSelectionModelEditor getEditor();

    void setEditor(BasicLayeredSelectionModelEditor editor);

    void reset();

    /**
     * The rule the given container's selection stands at, which the table's image column shows.
     */
    TreeUiRule getContainerSelectionState(TreeTableUiContainer container);

    void include(TreeTableUiContainer container);

    void removeRule(TreeTableUiContainer container);

    /**
     * Overloaded with clear of a table entry, so a bare null argument would not compile without a
     * cast.
     */
    void clear(TreeTableUiContainer container);

    void clear(TreeTableUiTableEntry node);
}
