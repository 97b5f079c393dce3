/*
 * Double dispatch: accept calls the visitor's ItemNameFilterRef overload.
 */
package com.jalvelio.selection.schema;

public class ItemNameFilterRef extends FilterRef {

    @Override
    public void accept(FilterRefVisitor visitor) {
        visitor.visit(this);
    }
}
