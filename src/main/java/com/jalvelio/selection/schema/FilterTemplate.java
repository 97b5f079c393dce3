package com.jalvelio.selection.schema;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.OptionalLong;

/**
 * A generic filter template.
 */
@JsonTypeInfo(
    use = JsonTypeInfo.Id.NAME,
    include = JsonTypeInfo.As.PROPERTY,
    property = "@type")
@JsonSubTypes({
    // The "@type" property value picks the subclass on read; renaming "name" or "time" breaks
    // existing serialized data.
    @JsonSubTypes.Type(
            value = NameFilterTemplate.class,
            name = "name"),
    @JsonSubTypes.Type(
            value = TimeFilterTemplate.class,
            name = "time")})
public abstract class FilterTemplate {
    protected int refId;
    // An empty ruleId is left out of the output entirely rather than written as null.
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    protected OptionalLong ruleId = OptionalLong.empty();
    // Reading fails if "name" is absent, so equals and hashCode below can dereference it without a
    // null check.
    @JsonProperty(required = true)
    protected String name;
    // Kept as a nullable Boolean so an unset value stays distinct from false; isRecursive supplies
    // the default.
    protected Boolean recursive;

    /**
     * Gets the value of the refId property.
     *
     */
    public int getRefId() {
        return refId;
    }

    /**
     * Sets the value of the refId property.
     *
     */
    public void setRefId(int value) {
        this.refId = value;
    }

    /**
     * Gets the value of the ruleId property.
     *
     */
    public OptionalLong getRuleId() {
        return ruleId;
    }

    /**
     * Sets the value of the ruleId property.
     *
     */
    public void setRuleId(OptionalLong value) {
        this.ruleId = value;
    }

    /**
     * Gets the value of the recursive property.
     *
     * @return
     *     possible object is
     *     {@link Boolean }
     *
     */
    public Boolean getRecursive() {
        return recursive;
    }

    /**
     * Gets the value of the name property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the recursive property. Defaults to
     * true if not set.
     *
     */
    public boolean isRecursive() {
        // Unset means recursive, so a template with no "recursive" property applies to nested
        // entries.
        if (recursive == null) {
            return true;
        } else {
            return recursive;
        }
    }

    /**
     * Sets the value of the recursive property.
     *
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *
     */
    public void setRecursive(Boolean value) {
        this.recursive = value;
    }

    /**
     * Accept a {@link FilterTemplateVisitor}.
     *
     * @param visitor The visitor
     */
    public abstract void accept(FilterTemplateVisitor visitor);

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        FilterTemplate that = (FilterTemplate) o;

        if (refId != that.refId) {
            return false;
        }
        // ruleId must never be set to null, since equals and hashCode call it directly.
        if (!ruleId.equals(that.ruleId)) {
            return false;
        }
        if (!name.equals(that.name)) {
            return false;
        }
        // Compares effective values, so null and true are equal; hashCode does the same to stay
        // consistent.
        return this.isRecursive() == that.isRecursive();
    }

    @Override
    public int hashCode() {
        // Each step folds in one field with multiplier 31; for example refId 2 gives 2, then 62
        // plus the ruleId hash.
        int result = refId;
        result = 31 * result + ruleId.hashCode();
        result = 31 * result + name.hashCode();
        result = 31 * result + (isRecursive() ? 1 : 0);
        return result;
    }
}
