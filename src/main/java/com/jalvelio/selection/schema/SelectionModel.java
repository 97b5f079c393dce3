/*
 * Holds a version number, a list of filter templates and a list of standard selection layers,
 * compared by value across all three.
 */
package com.jalvelio.selection.schema;

import java.util.ArrayList;
import java.util.List;

/**
 * Selection data model.
 *
 *
 */
public class SelectionModel {
  private int version;
  private List<FilterTemplate> filters;
  private List<StandardSelectionModel> layers;

  public int getVersion() {
    return version;
  }

  public void setVersion(int version) {
    this.version = version;
  }

  /**
   * Creates the list on first access and returns the live list, so callers add through it. Because
   * equals and hashCode also call it, a missing list and an empty one compare equal.
   */
  public List<FilterTemplate> getFilters() {
    if (filters == null) {
      filters = new ArrayList<FilterTemplate>();
    }
    return this.filters;
  }

  public List<StandardSelectionModel> getLayers() {
    if (layers == null) {
      layers = new ArrayList<StandardSelectionModel>();
    }
    return this.layers;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    SelectionModel that = (SelectionModel) o;

    if (getVersion() != that.getVersion()) {
      return false;
    }
    if (!getFilters().equals(that.getFilters())) {
      return false;
    }
    return getLayers().equals(that.getLayers());
  }

  @Override
  public int hashCode() {
    // With version 1 and two empty lists (each hashing to 1): 31*1+1=32, then 31*32+1=993.
    int result = getVersion();
    result = 31 * result + getFilters().hashCode();
    result = 31 * result + getLayers().hashCode();
    return result;
  }
}
