package com.jalvelio.backup;

import com.jalvelio.dto.backup.BackupMetadataTransferModel;

import java.time.Instant;
import java.util.Optional;

/**
 * The metadata of one backup, as read from its metadata.json.
 */
public class BackupMetadata {
    private final BackupMetadataTransferModel model;

    public BackupMetadata(BackupMetadataTransferModel model) {
        this.model = model;
    }

    /**
     * The date of the backup an incremental backup builds on; empty for a full backup.
     */
    public Optional<Instant> getBaseBackupDate() {
        // An absent date gives empty; a stored date not in ISO-8601 form makes Instant.parse throw
        // DateTimeParseException.
        return Optional.ofNullable(model.getBaseBackupDate()).map(Instant::parse);
    }
}
