/*
 * Mutable editor that VssServiceCustomizer configures and that build turns into a VssModel.
 */
package com.jalvelio.common.vss;

import com.jalvelio.selection.Authority;

public interface VssModelEditor {
  VssModel build();

  void includeAll(Authority authority);
}
