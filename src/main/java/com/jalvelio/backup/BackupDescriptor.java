/*
 * Immutable value describing one backup by its type, path and date. The date is stored as whole
 * epoch seconds, so any sub-second part of an Instant is dropped. Equality, hashing and ordering
 * all use the same three fields.
 */
package com.jalvelio.backup;

import com.jalvelio.StoragePlatformBackupType;
import com.google.common.base.Preconditions;
import com.google.common.collect.ComparisonChain;

import java.time.Instant;

import javax.annotation.Nonnull;

public class BackupDescriptor implements Comparable<BackupDescriptor> {
    private final StoragePlatformBackupType type;
    private final long dateInSeconds;
    private final String path;

    public BackupDescriptor(
        StoragePlatformBackupType type,
        String path,
        Instant date) {

        this(type, path, date.getEpochSecond());
    }

    /**
     * Rejects a null type, a null path and a negative date. Every instance therefore has non-null
     * fields, which equals, hashCode and compareTo rely on, and a date at or after the epoch.
     */
    public BackupDescriptor(
        StoragePlatformBackupType type,
        String path,
        long dateInSeconds) {

        Preconditions.checkNotNull(type, "type");
        Preconditions.checkNotNull(path, "path");
        Preconditions.checkArgument(dateInSeconds >= 0, "date %s must be non-negative", dateInSeconds);

        this.type = type;
        this.path = path;
        this.dateInSeconds = dateInSeconds;
    }

    public StoragePlatformBackupType getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public long getDateInSeconds() {
        return dateInSeconds;
    }

    public Instant getDate() {
        return Instant.ofEpochSecond(dateInSeconds);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BackupDescriptor that = (BackupDescriptor) o;

        if (dateInSeconds != that.dateInSeconds) return false;
        if (type != that.type) return false;
        return path.equals(that.path);

    }

    @Override
    public int hashCode() {
        int result = type.hashCode();
        // Folds the upper 32 bits of the long into the lower ones before the cast, so dates that
        // differ only in their high bits still hash differently.
        result = 31 * result + (int) (dateInSeconds ^ (dateInSeconds >>> 32));
        result = 31 * result + path.hashCode();
        return result;
    }

    /**
     * Orders backups oldest first by date. Backups in the same second are then ordered by type and
     * finally by path, which keeps the ordering consistent with equals.
     */
    @Override
    public int compareTo(@Nonnull BackupDescriptor other) {
        return ComparisonChain.start()
                .compare(dateInSeconds, other.getDateInSeconds())
                .compare(type, other.getType())
                .compare(path, other.getPath())
                .result();
    }

    @Override
    public String toString() {
        return "BackupDescriptor{" +
            "type=" + type +
            ", dateInSeconds=" + dateInSeconds +
            ", path='" + path + '\'' +
            '}';
    }
}
