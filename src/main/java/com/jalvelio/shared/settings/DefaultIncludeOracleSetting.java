package com.jalvelio.shared.settings;

import com.jalvelio.settings.SettingStore;

import org.springframework.stereotype.Component;

/**
 * Whether the Oracle databases are included in the backup unless the user says otherwise. Off
 * until set; the UI's twin reads and writes the same key.
 */
@Component
public class DefaultIncludeOracleSetting {

    private static final String KEY = "default.include.oracle";

    public boolean getValue(SettingStore settingStore) {
        // Only "true", in any letter case, turns it on. Any other stored text counts as off, as
        // does a missing key.
        return settingStore.getString(KEY).map(Boolean::parseBoolean).orElse(false);
    }

    /**
     * True when a profile fixes the setting; the settings of this service come from its own store
     * only, which no profile fixes.
     */
    public boolean isProfiled(SettingStore settingStore) {
        return false;
    }
}
