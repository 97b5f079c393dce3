package com.jalvelio.selection.schema;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A single selection item.
 *
 *
 */
public class SystemSelectionItem extends SystemSelectionElement {

    /**
     * Always required when read; the enum only allows exclusion.
     */
    @JsonProperty(required = true)
    protected SystemSelectionItemRuleType rule;

    /**
     * Gets the value of the rule property.
     *
     * @return
     *     possible object is
     *     {@link SystemSelectionItemRuleType }
     *
     */
    public SystemSelectionItemRuleType getRule() {
        return rule;
    }

    /**
     * Sets the value of the rule property.
     *
     * @param value
     *     allowed object is
     *     {@link SystemSelectionItemRuleType }
     *
     */
    public void setRule(SystemSelectionItemRuleType value) {
        this.rule = value;
    }

    /**
     * Sends itself to the item overload of the visitor.
     */
    @Override
    public void accept(SystemSelectionElementVisitor visitor) {
        visitor.visit(this);
    }
}
