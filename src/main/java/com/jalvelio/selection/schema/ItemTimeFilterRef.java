package com.jalvelio.selection.schema;

/**
 * A reference to a time filter.
 *
 */
public class ItemTimeFilterRef extends FilterRef {

    /**
     * Sends itself to the item-time overload of the visitor.
     */
    @Override
    public void accept(FilterRefVisitor visitor) {
        visitor.visit(this);
    }
}
