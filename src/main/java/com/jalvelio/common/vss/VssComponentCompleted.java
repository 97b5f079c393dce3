/*
 * Immutable result for one completed VSS component: whether it succeeded and its selection model,
 * as carried in the map passed to VssComponentsCompletedHandler.
 */
package com.jalvelio.common.vss;

import com.jalvelio.selection.basic.BasicSelectionModel;

public class VssComponentCompleted {
  private final boolean succeeded;
  private final BasicSelectionModel selectionModel;

  public VssComponentCompleted(boolean succeeded, BasicSelectionModel selectionModel) {
    this.succeeded = succeeded;
    this.selectionModel = selectionModel;
  }

  public boolean isSucceeded() {
    return succeeded;
  }

  public BasicSelectionModel getSelectionModel() {
    return selectionModel;
  }
}
