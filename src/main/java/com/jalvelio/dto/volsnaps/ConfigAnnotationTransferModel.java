/*
 * Records one configuration value across its layers, typed by T: the name of the layer that
 * supplied the effective value and what each of the default, stored and profiled layers holds.
 */
package com.jalvelio.dto.volsnaps;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Where a configuration value came from (PROFILED, STORED or DEFAULTED) and what each layer held;
 * null where a layer holds nothing.
 */
public class ConfigAnnotationTransferModel<T> {

    private final String source;
    private final T defaultValue;
    private final T storedValue;
    private final T profiledValue;

    /**
     * For example, a value set only by default reads source "DEFAULTED", with defaultValue filled
     * and storedValue and profiledValue null.
     */
    @JsonCreator
    public ConfigAnnotationTransferModel(@JsonProperty("source") String source,
                                         @JsonProperty("defaultValue") T defaultValue,
                                         @JsonProperty("storedValue") T storedValue,
                                         @JsonProperty("profiledValue") T profiledValue) {
        this.source = source;
        this.defaultValue = defaultValue;
        this.storedValue = storedValue;
        this.profiledValue = profiledValue;
    }

    public String getSource() {
        return source;
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    public T getStoredValue() {
        return storedValue;
    }

    public T getProfiledValue() {
        return profiledValue;
    }
}
