/*
 * Receives change events through ChangeEvent.accept; only NoChangeEvent has a visit method.
 */
package com.jalvelio.change;

public interface ChangeEventVisitor {

    void visit(NoChangeEvent event);

}
