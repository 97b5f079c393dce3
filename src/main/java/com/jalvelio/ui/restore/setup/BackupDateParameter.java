package com.jalvelio.ui.restore.setup;

import java.time.Instant;

/**
 * The date of the backup restored from.
 */
public class BackupDateParameter extends RestoreParameter {

    public BackupDateParameter(Instant date) {
        // Instant.toString gives ISO-8601 text in UTC; a null date throws.
        super("backup.date", date.toString());
    }
}
