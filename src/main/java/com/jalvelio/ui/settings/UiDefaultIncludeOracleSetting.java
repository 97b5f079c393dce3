/*
 * Reads and writes the "default.include.oracle" boolean in the given UiSettings, and reports
 * whether that key is profiled there.
 */
package com.jalvelio.ui.settings;

import org.springframework.stereotype.Component;

@Component
public class UiDefaultIncludeOracleSetting {
    private static final String KEY = "default.include.oracle";
    public boolean isProfiled(UiSettings settings) {
        return settings.isProfiled(KEY);
    }

    public boolean getValue(UiSettings settings) {
        return settings.getBoolean(KEY);
    }

    public void setValue(UiSettings settings, boolean value) {
        settings.setBoolean(KEY, value);
    }

}
