/*
 * Holds a backup's metadata as an immutable value that Jackson fills through the annotated
 * constructor, matching each JSON property by name. Builder gathers the same five values and hands
 * them to that same constructor, so a model built in code and one read from JSON take one path. To
 * make a variant, copy an existing model into a Builder, change single fields and build.
 */
package com.jalvelio.dto.backup;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The content of a backup's metadata.json.
 */
public class BackupMetadataTransferModel {

    private final BackupMode backupMode;
    private final int version;
    /**
     * Kept as the text of the JSON value; nothing here parses or checks it.
     */
    private final String baseBackupDate;
    private final long globalThreshold;
    private final boolean stale;

    @JsonCreator
    public BackupMetadataTransferModel(
            @JsonProperty("backupMode") BackupMode backupMode,
            @JsonProperty("version") int version,
            @JsonProperty("baseBackupDate") String baseBackupDate,
            @JsonProperty("globalThreshold") long globalThreshold,
            @JsonProperty("stale") boolean stale) {
        this.backupMode = backupMode;
        this.version = version;
        this.baseBackupDate = baseBackupDate;
        this.globalThreshold = globalThreshold;
        this.stale = stale;
    }

    public BackupMode getBackupMode() {
        return backupMode;
    }

    public int getVersion() {
        return version;
    }

    /**
     * The date of the backup an incremental backup builds on; null for a full backup.
     */
    public String getBaseBackupDate() {
        return baseBackupDate;
    }

    public long getGlobalThreshold() {
        return globalThreshold;
    }

    public boolean isStale() {
        return stale;
    }

    public static class Builder {
        private BackupMode backupMode;
        private int version;
        private String baseBackupDate;
        private long globalThreshold;
        private boolean stale;

        /**
         * A fresh builder starts from the field defaults: no mode, version 0, threshold 0 and not
         * stale.
         */
        public Builder() {
        }

        /**
         * Reads the private fields of the copy directly, which a nested class may do; the copy
         * itself is left unchanged.
         */
        public Builder(BackupMetadataTransferModel copy) {
            backupMode = copy.backupMode;
            version = copy.version;
            baseBackupDate = copy.baseBackupDate;
            globalThreshold = copy.globalThreshold;
            stale = copy.stale;
        }

        public Builder backupMode(BackupMode backupMode) {
            this.backupMode = backupMode;
            return this;
        }

        public Builder version(int version) {
            this.version = version;
            return this;
        }

        public Builder baseBackupDate(String baseBackupDate) {
            this.baseBackupDate = baseBackupDate;
            return this;
        }

        public Builder globalThreshold(long globalThreshold) {
            this.globalThreshold = globalThreshold;
            return this;
        }

        public Builder stale(boolean stale) {
            this.stale = stale;
            return this;
        }

        /**
         * Applies no checks, so unset fields reach the model with their defaults.
         */
        public BackupMetadataTransferModel build() {
            return new BackupMetadataTransferModel(backupMode, version, baseBackupDate, globalThreshold, stale);
        }
    }
}
