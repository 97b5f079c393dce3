package com.jalvelio.selection.schema;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A regular expression pattern.
 *
 */
public class RegexPattern extends Pattern {

    /**
     * Null means unset, and isCaseSensitive treats that as true.
     */
    protected Boolean caseSensitive;
    /**
     * Reading fails without "regex", so equals and hashCode can dereference it directly.
     */
    @JsonProperty(required = true)
    protected String regex;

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
     * Gets the value of the regex property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getRegex() {
        return regex;
    }

    /**
     * Sets the value of the regex property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setRegex(String value) {
        this.regex = value;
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

        RegexPattern that = (RegexPattern) o;

        // Effective values are compared, so an unset flag equals an explicit true.
        if (this.isCaseSensitive() != that.isCaseSensitive()) {
            return false;
        }
        return regex.equals(that.regex);
    }

    @Override
    public int hashCode() {
        // For example case-sensitive gives 1, then 31 plus the regex hash.
        int result = (isCaseSensitive() ? 1 : 0);
        result = 31 * result + regex.hashCode();
        return result;
    }
}
