/*
 * Double dispatch: accept calls the visitor's NodeNameFilterRef overload.
 */
package com.jalvelio.selection.schema;

public class NodeNameFilterRef extends FilterRef {

    @Override
    public void accept(FilterRefVisitor visitor) {
        visitor.visit(this);
    }
}
