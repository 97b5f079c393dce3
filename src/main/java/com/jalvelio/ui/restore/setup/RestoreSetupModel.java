package com.jalvelio.ui.restore.setup;

import com.jalvelio.dto.tasks.BackupInfo;
import com.jalvelio.dto.tasks.RestoreRequest;
import com.jalvelio.selection.basic.BasicSelectionModel;

/**
 * What a restore takes and where it goes: the backup, the selection of its files, and either
 * their original location or the folder they are restored below.
 */
public class RestoreSetupModel {

    private final BackupInfo backupInfo;
    private final BasicSelectionModel selectionModel;
    private boolean originalLocation;
    /**
     * Kept while the original location is chosen, so the folder entered earlier is still there
     * when the user switches back.
     */
    private String restorePath;

    public RestoreSetupModel(BackupInfo backupInfo, BasicSelectionModel selectionModel, boolean originalLocation, String restorePath) {
        this.backupInfo = backupInfo;
        this.selectionModel = selectionModel;
        this.originalLocation = originalLocation;
        this.restorePath = restorePath;
    }

    public BackupInfo getBackupInfo() {
        return backupInfo;
    }

    public BasicSelectionModel getSelectionModel() {
        return selectionModel;
    }

    public boolean isOriginalLocation() {
        return originalLocation;
    }

    public void setOriginalLocation(boolean originalLocation) {
        this.originalLocation = originalLocation;
    }

    public String getRestorePath() {
        return restorePath;
    }

    public void setRestorePath(String restorePath) {
        this.restorePath = restorePath;
    }

    /**
     * The restore folder; empty for the original location.
     */
    public RestoreParameter getLocationParameter() {
        // For example, the path "restored" with the original location chosen still gives an empty
        // value, and the stored path is left as it is.
        return new RestoreParameter(RestoreRequest.LOCATION, originalLocation ? "" : restorePath);
    }
}
