package com.talrotro.volsnap.config;

import com.jalvelio.dto.volsnaps.ConfigAnnotationTransferModel;

import java.util.Optional;

/**
 * Tells where a value of a provider's configuration came from, and what each layer of the
 * configuration held for it.
 */
public class ConfigAnnotation<T> {

    /**
     * The layer whose value is used: the profile, the stored configuration, or the provider's
     * default.
     */
    public enum Source { PROFILED, STORED, DEFAULTED }

    /**
     * Nothing ties the source to the slots. A DEFAULTED annotation may still have an empty default
     * slot, as the per-volume annotations of JFS2 do.
     */
    private final Source source;
    private final Optional<T> defaultValue;
    private final Optional<T> storedValue;
    private final Optional<T> profiledValue;

    public ConfigAnnotation(Source source, Optional<T> defaultValue, Optional<T> storedValue, Optional<T> profiledValue) {
        this.source = source;
        this.defaultValue = defaultValue;
        this.storedValue = storedValue;
        this.profiledValue = profiledValue;
    }

    public Source getSource() {
        return source;
    }

    public Optional<T> getDefaultValue() {
        return defaultValue;
    }

    public Optional<T> getStoredValue() {
        return storedValue;
    }

    public Optional<T> getProfiledValue() {
        return profiledValue;
    }

    /**
     * Empty slots become null, and the source travels as its enum name, so renaming a Source
     * constant changes what the DTO carries.
     */
    public ConfigAnnotationTransferModel<T> toDto() {
        return new ConfigAnnotationTransferModel<>(source.name(), defaultValue.orElse(null), storedValue.orElse(null),
            profiledValue.orElse(null));
    }
}
