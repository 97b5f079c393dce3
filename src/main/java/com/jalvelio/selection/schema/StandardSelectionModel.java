package com.jalvelio.selection.schema;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A standard selection layer.
 *
 *
 */
public class StandardSelectionModel {
  /**
   * The only nullable child object; equals and hashCode check it for null explicitly.
   */
  protected GlobalSelectionModel global;
  protected List<ItemNameFilterRef> exclusionFilters;
  protected List<ItemNameFilterRef> inclusionFilters;
  protected SelectionNodeRuleType rule;
  protected List<SelectionNode> nodes;
  /**
   * Reading fails without an id, yet one built in code can be null, and then hashCode throws.
   */
  @JsonProperty(required = true)
  protected StandardLayerId id;

  /**
   * Gets the value of the global property.
   *
   * @return possible object is
   *     {@link GlobalSelectionModel }
   */
  public GlobalSelectionModel getGlobal() {
    return global;
  }

  /**
   * Sets the value of the global property.
   *
   * @param value allowed object is
   *                   {@link GlobalSelectionModel }
   */
  public void setGlobal(GlobalSelectionModel value) {
    this.global = value;
  }

  /**
   * Gets the value of the rule property.
   * Defaults to inherited if not set.
   *
   */
  public SelectionNodeRuleType getRule() {
    // Null is reported as INHERITED, so comparing with == and hashing are safe.
    if (rule == null) {
      return SelectionNodeRuleType.INHERITED;
    } else {
      return rule;
    }
  }

  /**
   * Sets the value of the rule property.
   *
   * @param rule
   *     allowed object is
   *     {@link SelectionNodeRuleType }
   *
   */
  public void setRule(SelectionNodeRuleType rule) {
    this.rule = rule;
  }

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
   * Gets the value of the nodes property.
   * This accessor method returns a reference to the live list,
   * not a snapshot. Therefore any modification you make to the
   * returned list will be present inside this object.
   * This is why there is not a <CODE>set</CODE> method for the nodes property.
   *
   * <p>For example, to add a new item, do as follows:
   * <pre>
   *    getNodes().add(newItem);
   * </pre>
   *
   *
   * <p>Objects of the following type(s) are allowed in the list
   * {@link SelectionNode }
   *
   *
   */
  public List<SelectionNode> getNodes() {
    if (nodes == null) {
      nodes = new ArrayList<SelectionNode>();
    }
    return this.nodes;
  }

  /**
   * Gets the value of the id property.
   *
   * @return possible object is
   *     {@link StandardLayerId }
   */
  public StandardLayerId getId() {
    return id;
  }

  /**
   * Sets the value of the id property.
   *
   * @param value allowed object is
   *                   {@link StandardLayerId }
   */
  public void setId(StandardLayerId value) {
    this.id = value;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    StandardSelectionModel that = (StandardSelectionModel) o;

    // Two absent globals count as equal, while an absent one differs from a present but empty one.
    if (getGlobal() != null ? !getGlobal().equals(that.getGlobal()) : that.getGlobal() != null) {
      return false;
    }
    if (!getExclusionFilters().equals(that.getExclusionFilters())) {
      return false;
    }
    if (!getInclusionFilters().equals(that.getInclusionFilters())) {
      return false;
    }
    // Both sides are effective values, so null and INHERITED compare equal.
    if (getRule() != that.getRule()) {
      return false;
    }
    if (!getNodes().equals(that.getNodes())) {
      return false;
    }
    // Enum constants are singletons, so == is enough here.
    return getId() == that.getId();
  }

  @Override
  public int hashCode() {
    // The null global hashes to 0 to match how equals handles it.
    int result = getGlobal() != null ? getGlobal().hashCode() : 0;
    result = 31 * result + getExclusionFilters().hashCode();
    result = 31 * result + getInclusionFilters().hashCode();
    result = 31 * result + getRule().hashCode();
    result = 31 * result + getNodes().hashCode();
    // This throws NullPointerException when the id was never set.
    result = 31 * result + getId().hashCode();
    return result;
  }
}
