package com.jalvelio.common.vss;

import com.jalvelio.vss.model.VssTreeModel;

/**
 * Encapsulates common VSS error state calculation.
 *
 * @param <T> The error state type
 */
public interface VssErrorStateCalculator<T> {
  /**
   * Returns the state derived from the given state and the VSS tree.
   */
  T calculate(T state, VssTreeModel vssTreeModel);
}
