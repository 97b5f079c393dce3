package com.jalvelio.selection.schema;

import java.util.ArrayList;
import java.util.List;

/**
 * A selection node. A node groups a set of child elements.
 *
 */
public class SelectionNode extends SelectionElement {

    /**
     * Left null until first read; every getter creates an empty list, so equality treats absent
     * and empty alike.
     */
    protected List<ItemNameFilterRef> exclusionFilters;
    protected List<ItemNameFilterRef> inclusionFilters;
    protected List<SelectionElement> children;
    /**
     * Null means unset; getRule reports that as INHERITED.
     */
    protected SelectionNodeRuleType rule;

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
     * Gets the value of the inclusionFilters property.
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside this object.
     * This is why there is not a <CODE>set</CODE> method for the inclusionFilters property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getInclusionFilters().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link ItemNameFilterRef }
     *
     *
     */
    public List<ItemNameFilterRef> getInclusionFilters() {
        if (inclusionFilters == null) {
            inclusionFilters = new ArrayList<ItemNameFilterRef>();
        }
        return this.inclusionFilters;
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
     * {@link SelectionItem }
     * {@link SelectionNode }
     *
     *
     */
    public List<SelectionElement> getChildren() {
        // May hold both items and nodes, so one node can contain whole subtrees.
        if (children == null) {
            children = new ArrayList<SelectionElement>();
        }
        return this.children;
    }

    /**
     * Gets the value of the rule property.
     * Defaults to inherited if not set.
     *
     * @return
     *     possible object is
     *     {@link SelectionNodeRuleType }
     *
     */
    public SelectionNodeRuleType getRule() {
        // An unset rule is reported as INHERITED, which lets equals and hashCode compare with ==
        // and never meet null.
        if (rule == null) {
            return SelectionNodeRuleType.INHERITED;
        } else {
            return rule;
        }
    }

    /**
     * Sets the value of the rule property.
     *
     * @param value
     *     allowed object is
     *     {@link SelectionNodeRuleType }
     *
     */
    public void setRule(SelectionNodeRuleType value) {
        this.rule = value;
    }

    @Override
    public void accept(SelectionElementVisitor visitor) {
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
        // The inherited fields are compared first, before the lists are checked.
        if (!super.equals(o)) {
            return false;
        }

        SelectionNode that = (SelectionNode) o;

        // Going through the getters creates empty lists on both sides, so null and empty compare
        // equal.
        if (!getExclusionFilters().equals(that.getExclusionFilters())) {
            return false;
        }
        if (!getInclusionFilters().equals(that.getInclusionFilters())) {
            return false;
        }
        if (!getChildren().equals(that.getChildren())) {
            return false;
        }
        // The effective rule is compared, so an unset rule equals an explicit INHERITED.
        return getRule() == that.getRule();
    }

    @Override
    public int hashCode() {
        // The same fields as equals are combined, each step multiplied by 31.
        int result = super.hashCode();
        result = 31 * result + getExclusionFilters().hashCode();
        result = 31 * result + getInclusionFilters().hashCode();
        result = 31 * result + getChildren().hashCode();
        result = 31 * result + getRule().hashCode();
        return result;
    }
}
