package com.jalvelio.settings;

/**
 * A setting holding one string under a fixed key of the {@link SettingStore}; the default applies
 * while the key is not stored.
 */
public class StringSetting {

    /**
     * Gives the default value when it is asked for, so it may depend on the running system.
     */
    @FunctionalInterface
    public interface DefaultSupplier {
        String getDefaultValue();
    }

    private final String key;
    private final DefaultSupplier defaultSupplier;

    public StringSetting(String key, String defaultValue) {
        // The fixed default is wrapped in a supplier so both constructors share one read path.
        this(key, () -> defaultValue);
    }

    public StringSetting(String key, DefaultSupplier defaultSupplier) {
        this.key = key;
        this.defaultSupplier = defaultSupplier;
    }

    public String getValue(SettingStore settingStore) {
        // The supplier runs on every read while the key is unset. A stored empty string is
        // returned as it is, not replaced by the default.
        return settingStore.getString(key).orElseGet(defaultSupplier::getDefaultValue);
    }
}
