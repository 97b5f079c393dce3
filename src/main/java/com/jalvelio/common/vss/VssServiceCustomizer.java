/*
 * Configures a VSS model editor, with enabled and empty checks based on settings.
 */
package com.jalvelio.common.vss;

import com.jalvelio.settings.SettingStore;

import java.util.List;

public interface VssServiceCustomizer {
  boolean isEnabled(SettingStore settings);

  boolean isEmpty(SettingStore settings);

  void configure(VssModelEditor editor);

  /**
   * Applies customizers in list order without consulting isEnabled, and returns the same editor
   * for chaining.
   */
  static <T extends VssModelEditor> T apply(List<VssServiceCustomizer> customizers, T editor) {
    customizers.forEach(c -> c.configure(editor));
    return editor;
  }
}
