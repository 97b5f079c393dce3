package com.jalvelio.selection.schema;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Objects;

/**
 * The generic selection element.
 *
 */
@JsonTypeInfo(
    use = JsonTypeInfo.Id.NAME,
    include = JsonTypeInfo.As.PROPERTY,
    property = "@type")
@JsonSubTypes({
    // Elements carry "item" or "node" in @type; without a known @type, reading an element fails.
    @JsonSubTypes.Type(
        value = SelectionItem.class,
        name = "item"),
    @JsonSubTypes.Type(
        value = SelectionNode.class,
        name = "node")})
public abstract class SelectionElement {

    /**
     * Optional: a null name stands for the parent path itself.
     */
    protected String name;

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
     * Accept a {@link SelectionElementVisitor}.
     *
     * @param visitor The visitor
     */
    public abstract void accept(SelectionElementVisitor visitor);

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Exact class check; subclasses call super.equals first and cast only after it passes.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SelectionElement that = (SelectionElement) o;

        return Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        // Zero for a null name, which equals treats as equal to another null name.
        return name != null ? name.hashCode() : 0;
    }
}
