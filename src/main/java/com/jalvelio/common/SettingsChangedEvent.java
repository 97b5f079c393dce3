/*
 * Event carrying the settings store in force after a change; it holds no earlier settings.
 */
package com.jalvelio.common;

import com.jalvelio.settings.SettingStore;

public class SettingsChangedEvent {

    private final SettingStore newSettings;

    public SettingsChangedEvent(SettingStore newSettings) {
        this.newSettings = newSettings;
    }

    public SettingStore getNewSettings() {
        return newSettings;
    }
}
