package com.jalvelio.selection.schema;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A name filter template.
 *
 */
public class NameFilterTemplate extends FilterTemplate {

    /**
     * Reading fails without a pattern, yet a template built in code can still hold null.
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
    public void accept(FilterTemplateVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Only the pattern is compared; the inherited refId, ruleId, name and recursive fields are
     * ignored, so two templates differing only there are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        NameFilterTemplate that = (NameFilterTemplate) o;

        return pattern != null ? pattern.equals(that.pattern) : that.pattern == null;
    }

    @Override
    public int hashCode() {
        // Kept in step with equals: only the pattern counts, and a null pattern hashes to 0.
        return pattern != null ? pattern.hashCode() : 0;
    }
}
