package com.jalvelio.selection.schema;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A pattern that matches the names its inner pattern does not match.
 *
 */
public class InvertedPattern extends Pattern {

    /**
     * Reading fails without the inner pattern.
     */
    @JsonProperty(required = true)
    protected Pattern pattern;

    /**
     * Gets the value of the pattern property.
     *
     * @return
     *     possible object is
     *     {@link Pattern }
     *
     */
    public Pattern getPattern() {
        return pattern;
    }

    /**
     * Sets the value of the pattern property.
     *
     * @param value
     *     allowed object is
     *     {@link Pattern }
     *
     */
    public void setPattern(Pattern value) {
        this.pattern = value;
    }

    @Override
    public void accept(PatternVisitor visitor) {
        // Calls the visitor's overload for InvertedPattern.
        visitor.visit(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        InvertedPattern that = (InvertedPattern) o;

        // Equal when the inner patterns are equal, two nulls included; the inner pattern's own
        // equals decides, so nested inversions compare all the way down.
        return pattern != null ? pattern.equals(that.pattern) : that.pattern == null;
    }

    @Override
    public int hashCode() {
        // Zero for a null inner pattern, since equals treats two null inner patterns as equal.
        return pattern != null ? pattern.hashCode() : 0;
    }
}
