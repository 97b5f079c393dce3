/*
 * Callback for completed backup components, given the backup time in seconds and a map keyed by
 * tree path.
 */
package com.jalvelio.common.vss;

import com.jalvelio.common.treepath.TreePath;

import java.util.Map;

public interface VssComponentsCompletedHandler {
  void backupComponentsCompleted(long backupDateInSeconds, Map<TreePath, VssComponentCompleted> removed);

  static VssComponentsCompletedHandler none() {
    return (s, r) -> {
    };
  }

  /**
   * Forwards each call to every handler in iteration order; a handler that throws stops the rest.
   */
  static <T extends VssComponentsCompletedHandler> VssComponentsCompletedHandler from(Iterable<T> handlers) {
    return (s,r) -> { for (VssComponentsCompletedHandler h : handlers) {
      h.backupComponentsCompleted(s, r);
    }};
  }
}
