package com.jalvelio.ui.backup;

/**
 * Posted on the UI's event bus once the backup mode of the service has been set up.
 */
public class BackupModeInitialisationSucceededEvent {
}
