package com.jalvelio.selection.schema;

import java.util.ArrayList;
import java.util.List;

/**
 * A system selection node.
 *
 *
 */
public class SystemSelectionNode extends SystemSelectionElement {

    /**
     * Reuses the item-name reference type from the standard model, and has no inclusion list.
     */
    protected List<ItemNameFilterRef> exclusionFilters;
    protected List<SystemSelectionElement> children;
    protected SystemSelectionNodeRuleType rule;

    /**
     * Gets the value of the exclusionFilters property.
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside this object.
     * This is why there is not a <CODE>set</CODE> method for the exclusionFilters property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getExclusionFilters().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link ItemNameFilterRef }
     *
     *
     */
    public List<ItemNameFilterRef> getExclusionFilters() {
        if (exclusionFilters == null) {
            exclusionFilters = new ArrayList<ItemNameFilterRef>();
        }
        return this.exclusionFilters;
    }

    /**
     * Gets the value of the children property.
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside this object.
     * This is why there is not a <CODE>set</CODE> method for the children property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getChildren().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link SystemSelectionItem }
     * {@link SystemSelectionNode }
     *
     *
     */
    public List<SystemSelectionElement> getChildren() {
        // May hold both items and nodes, so the element tree can be nested to any depth.
        if (children == null) {
            children = new ArrayList<SystemSelectionElement>();
        }
        return this.children;
    }

    /**
     * Gets the value of the rule property.
     * Defaults to inherited if not set.
     *
     * @return
     *     possible object is
     *     {@link SystemSelectionNodeRuleType }
     *
     */
    public SystemSelectionNodeRuleType getRule() {
        // An unset rule is reported as INHERITED, the same default as SelectionNode.
        if (rule == null) {
            return SystemSelectionNodeRuleType.INHERITED;
        } else {
            return rule;
        }
    }

    /**
     * Sets the value of the rule property.
     *
     * @param value
     *     allowed object is
     *     {@link SystemSelectionNodeRuleType }
     *
     */
    public void setRule(SystemSelectionNodeRuleType value) {
        this.rule = value;
    }

    /**
     * Sends itself to the node overload of the visitor.
     */
    @Override
    public void accept(SystemSelectionElementVisitor visitor) {
        visitor.visit(this);
    }
}
