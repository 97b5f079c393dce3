package com.jalvelio.selection.schema;

/**
 * Pattern visitor interface.
 */
public interface PatternVisitor {
    /**
     * Visit a {@link InvertedPattern}.
     *
     * @param pattern The pattern
     */
    void visit(InvertedPattern pattern);

    /**
     * Visit a {@link WildcardPattern}.
     *
     * @param pattern The pattern
     */
    void visit(WildcardPattern pattern);

    /**
     * Visit a {@link RegexPattern}.
     *
     * @param pattern The pattern
     */
    void visit(RegexPattern pattern);
}
