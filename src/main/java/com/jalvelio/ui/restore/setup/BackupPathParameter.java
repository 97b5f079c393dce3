package com.jalvelio.ui.restore.setup;

import com.jalvelio.dto.tasks.RestoreRequest;

/**
 * The path of the backup restored from, as the service lists it.
 */
public class BackupPathParameter extends RestoreParameter {

    public BackupPathParameter(String path) {
        // The name is the constant shared with RestoreRequest, not a literal.
        super(RestoreRequest.BACKUP_PATH, path);
    }
}
