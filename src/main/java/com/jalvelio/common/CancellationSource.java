package com.jalvelio.common;

/**
 * Who cancelled a task.
 */
public enum CancellationSource {
    USER("user"),
    SYSTEM("system"),
    STORAGE_PLATFORM("storage platform");

    /**
     * The text used in messages such as "cancelled by storage platform".
     */
    private final String value;

    CancellationSource(String value) {
        this.value = value;
    }

    /**
     * The source as named in messages.
     */
    public String toValue() {
        return value;
    }
}
