package com.jalvelio.selection.schema;

/**
 * A selection element visitor interface.
 */
public interface SelectionElementVisitor {
    /**
     * Visit a {@link SelectionItem}.
     *
     * @param item The item
     */
    void visit(SelectionItem item);

    /**
     * Visit a {@link SelectionNode}.
     *
     * @param node The node
     */
    void visit(SelectionNode node);
}
