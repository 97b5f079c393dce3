/*
 * Holds one database's row state for a selection list: an id and a name fixed at construction,
 * plus mutable selected and offline flags. Equality and hashing use the name and both flags, but
 * not the id.
 */
package com.jalvelio.ui.capita;

import com.google.common.base.Objects;

import java.util.UUID;

class DatabaseSelectionModel {

  private final UUID id;
  private final String databaseName;
  private boolean selected;
  private boolean offline;

  DatabaseSelectionModel(UUID id, String databaseName, boolean selected, boolean offline) {
    this.id = id;
    this.databaseName = databaseName;
    this.selected = selected;
    this.offline = offline;
  }

  public UUID getId() {
    return id;
  }

  String getDatabaseName() {
    return databaseName;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public boolean isOffline() {
    return offline;
  }

  public void setOffline(boolean offline) {
    this.offline = offline;
  }

  /**
   * Two models with different ids but the same name and flags compare equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof DatabaseSelectionModel)) {
      return false;
    }
    DatabaseSelectionModel model = (DatabaseSelectionModel) o;
    return isSelected() == model.isSelected() &&
        isOffline() == model.isOffline() &&
        Objects.equal(getDatabaseName(), model.getDatabaseName());
  }

  /**
   * Because selected and offline feed the hash, toggling either one changes hashCode.
   */
  @Override
  public int hashCode() {
    return Objects.hashCode(getDatabaseName(), isSelected(), isOffline());
  }
}
