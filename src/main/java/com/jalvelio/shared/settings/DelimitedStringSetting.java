/*
 * Splits a stored string setting into parts by a regular expression chosen by each subclass, and
 * returns the parts as an ordered list or as a set; both getters share one split step.
 */
package com.jalvelio.shared.settings;

import com.jalvelio.settings.SettingStore;
import com.jalvelio.settings.StringSetting;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

abstract class DelimitedStringSetting extends StringSetting {
  private final String delimiterRegex;

  DelimitedStringSetting(String key, String defaultValue, String delimiterRegex) {
    super(key, defaultValue);
    this.delimiterRegex = delimiterRegex;
  }

  DelimitedStringSetting(String key, StringSetting.DefaultSupplier defaultSupplier, String delimiterRegex) {
    super(key, defaultSupplier);
    this.delimiterRegex = delimiterRegex;
  }

  public Set<String> getValuesSet(SettingStore settingStore) {
    return Sets.newHashSet(getValues(settingStore));
  }

  /**
   * Only the whole value is trimmed, so with ":" the value "a: b:c " yields "a", " b" and "c".
   */
  private String[] getValues(SettingStore settingStore) {
    return getValue(settingStore).trim().split(delimiterRegex);
  }

  public List<String> getValuesList(SettingStore settingStore) {
    return Lists.newArrayList(getValues(settingStore));
  }
}
