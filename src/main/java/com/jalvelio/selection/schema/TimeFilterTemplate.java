/*
 * Adds no state to FilterTemplate; visitors tell it apart through their own visit overload.
 */
package com.jalvelio.selection.schema;

/**
 * A time filter template.
 *
 */
public class TimeFilterTemplate extends FilterTemplate {

    @Override
    public void accept(FilterTemplateVisitor visitor) {
        visitor.visit(this);
    }
}
