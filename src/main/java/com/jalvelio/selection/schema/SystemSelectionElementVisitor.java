package com.jalvelio.selection.schema;

/**
 * A system selection element visitor interface.
 */
public interface SystemSelectionElementVisitor {
    /**
     * Visit a {@link SystemSelectionItem}.
     *
     * @param item The item
     */
    void visit(SystemSelectionItem item);

    /**
     * Visit a {@link SystemSelectionNode}.
     *
     * @param node The node
     */
    void visit(SystemSelectionNode node);
}
