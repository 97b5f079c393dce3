package com.jalvelio.selection.schema;

/**
 * Filter ref visitor interface.
 */
public interface FilterRefVisitor {
    /**
     * Visit a node name filter ref.
     *
     * @param filterRef The filter ref
     */
    void visit(NodeNameFilterRef filterRef);

    /**
     * Visit an item time filter ref.
     *
     * @param filterRef The filter ref
     */
    void visit(ItemTimeFilterRef filterRef);

    /**
     * Visit an item name filter ref.
     *
     * @param filterRef The filter ref
     */
    void visit(ItemNameFilterRef filterRef);
}
