package com.jalvelio.selection.schema;

/**
 * Filter template visitor interface.
 */
public interface FilterTemplateVisitor {
    /**
     * Visit a {@link NameFilterTemplate}.
     *
     * @param template The template
     */
    void visit(NameFilterTemplate template);

    /**
     * Visit a {@link TimeFilterTemplate}.
     *
     * @param template The template
     */
    void visit(TimeFilterTemplate template);
}
