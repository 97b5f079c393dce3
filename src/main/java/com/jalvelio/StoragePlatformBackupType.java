package com.jalvelio;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * The kind of a backup on the storage.
 */
public enum StoragePlatformBackupType {

    /**
     * A backup of files and folders.
     */
    FILE("file");

    private final String value;

    StoragePlatformBackupType(String value) {
        this.value = value;
    }

    /**
     * Jackson writes the constant as this value, so FILE appears as "file" in JSON.
     */
    @JsonValue
    public String value() {
        return value;
    }
}
