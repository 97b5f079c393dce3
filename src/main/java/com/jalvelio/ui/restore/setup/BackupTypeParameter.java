package com.jalvelio.ui.restore.setup;

import com.jalvelio.StoragePlatformBackupType;

/**
 * The kind of the backup restored from.
 */
public class BackupTypeParameter extends RestoreParameter {

    public BackupTypeParameter(StoragePlatformBackupType type) {
        // Sent as the type's value() text; a null type throws.
        super("backup.type", type.value());
    }
}
