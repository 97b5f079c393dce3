/*
 * Immutable description of one backup the service holds, pairing its StoragePlatformBackupType
 * with its folder name and an Instant; Jackson sets the three fields once in the creator, and they
 * are only read afterwards.
 */
package com.jalvelio.dto.tasks;

import com.jalvelio.StoragePlatformBackupType;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.Instant;

/**
 * One backup the service holds: its kind, its path (the name of its folder) and its date.
 */
public class BackupInfo {

    private final StoragePlatformBackupType type;
    private final String path;
    /**
     * date is an Instant, a point on the UTC time line with no zone, so a local display must apply
     * a zone itself.
     */
    private final Instant date;

    @JsonCreator
    public BackupInfo(@JsonProperty("type") StoragePlatformBackupType type,
                      @JsonProperty("path") String path,
                      @JsonProperty("date") Instant date) {
        this.type = type;
        this.path = path;
        this.date = date;
    }

    public StoragePlatformBackupType getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public Instant getDate() {
        return date;
    }
}
