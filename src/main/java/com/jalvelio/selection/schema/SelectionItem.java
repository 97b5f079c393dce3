package com.jalvelio.selection.schema;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A single selection item.
 *
 */
public class SelectionItem extends SelectionElement {

    /**
     * Always required when read.
     */
    @JsonProperty(required = true)
    protected SelectionItemRuleType rule;

    /**
     * Gets the value of the rule property.
     *
     * @return
     *     possible object is
     *     {@link SelectionItemRuleType }
     *
     */
    public SelectionItemRuleType getRule() {
        return rule;
    }

    /**
     * Sets the value of the rule property.
     *
     * @param value
     *     allowed object is
     *     {@link SelectionItemRuleType }
     *
     */
    public void setRule(SelectionItemRuleType value) {
        this.rule = value;
    }

    @Override
    public void accept(SelectionElementVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public boolean equals(Object o) {
        // A true result means o is non-null and of this exact class, so the cast below cannot
        // fail.
        if (!super.equals(o)) {
            return false;
        }

        SelectionItem that = (SelectionItem) o;

        return rule == that.rule;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Combines name and rule as equals does; a null rule adds zero.
        result = 31 * result + (rule != null ? rule.hashCode() : 0);
        return result;
    }
}
