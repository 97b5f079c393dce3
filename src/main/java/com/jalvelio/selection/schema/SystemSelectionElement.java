package com.jalvelio.selection.schema;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * The generic system selection element.
 *
 */
@JsonTypeInfo(
    use = JsonTypeInfo.Id.NAME,
    include = JsonTypeInfo.As.PROPERTY,
    property = "@type")
@JsonSubTypes({
    @JsonSubTypes.Type(
        value = SystemSelectionItem.class,
        name = "item"),
    @JsonSubTypes.Type(
        value = SystemSelectionNode.class,
        name = "node")})
public abstract class SystemSelectionElement {

    // The "@type" value above selects item or node, and reading fails without "name".
    @JsonProperty(required = true)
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
     * Accept a {@link SystemSelectionElementVisitor}.
     *
     * @param visitor The visitor
     */
    public abstract void accept(SystemSelectionElementVisitor visitor);

}
