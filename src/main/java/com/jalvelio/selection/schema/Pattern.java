/*
 * The abstract root of the name patterns. Jackson reads and writes each one with an "@type"
 * property that names its subclass, and other code acts on a pattern through accept and a
 * PatternVisitor.
 */
package com.jalvelio.selection.schema;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * A generic name pattern.
 *
 */
@JsonTypeInfo(
    use = JsonTypeInfo.Id.NAME,
    include = JsonTypeInfo.As.PROPERTY,
    property = "@type")
@JsonSubTypes({
    // An "inverted" pattern holds another Pattern, which can be any of these three, so patterns
    // nest.
    @JsonSubTypes.Type(
        value = WildcardPattern.class,
        name = "wildcard"),
    @JsonSubTypes.Type(
        value = RegexPattern.class,
        name = "regex"),
    @JsonSubTypes.Type(
        value = InvertedPattern.class,
        name = "inverted")})
public abstract class Pattern {

    /**
     * Accept a {@link PatternVisitor}.
     *
     * @param visitor The visitor
     */
    public abstract void accept(PatternVisitor visitor);
}
