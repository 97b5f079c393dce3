package com.jalvelio.selection.schema;

import java.util.ArrayList;
import java.util.List;

/**
 * A wildcard pattern: a name matches if it matches any of the wildcards.
 *
 */
public class WildcardPattern extends Pattern {

    /**
     * Null means unset, and isCaseSensitive treats that as true.
     */
    protected Boolean caseSensitive;
    /**
     * Null until getPattern first creates it; read it through getPattern, never directly.
     */
    protected List<String> pattern;

    /**
     * Gets the value of the caseSensitive property. Defaults
     * to true if not set.
     *
     */
    public boolean isCaseSensitive() {
        if (caseSensitive == null) {
            return true;
        } else {
            return caseSensitive;
        }
    }

    /**
     * Sets the value of the caseSensitive property.
     *
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *
     */
    public void setCaseSensitive(Boolean value) {
        this.caseSensitive = value;
    }

    /**
     * Gets the value of the pattern property.
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside this object.
     * This is why there is not a <CODE>set</CODE> method for the pattern property.
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link String }
     *
     */
    public List<String> getPattern() {
        if (pattern == null) {
            // Created on first access, so callers can always add to the list that is returned, and
            // those additions land in this object.
            pattern = new ArrayList<String>();
        }
        return this.pattern;
    }

    @Override
    public void accept(PatternVisitor visitor) {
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

        WildcardPattern that = (WildcardPattern) o;

        // Compares the effective flag, so an unset flag equals an explicit true.
        if (this.isCaseSensitive() != that.isCaseSensitive()) {
            return false;
        }
        // Goes through getPattern, so a null list equals an empty one; order within the list
        // counts.
        return getPattern().equals(that.getPattern());
    }

    @Override
    public int hashCode() {
        // Uses the same effective values as equals, so an unset flag and true hash alike.
        int result = (isCaseSensitive() ? 1 : 0);
        result = 31 * result + getPattern().hashCode();
        return result;
    }
}
