package com.jalvelio.ui.orarman;

import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.dto.orarman.OracleRmanDatabase;

/**
 * Posted when the service saved a database from the form opened on the entry at the source path:
 * the server a database was added to, or the database edited.
 */
class DatabaseUiCommitEvent {

    /**
     * For an edit the source and final paths are equal. For an add the final path is the server
     * path with the new database's name appended.
     */
    private final TreePath sourcePath;
    private final TreePath finalPath;
    private final OracleRmanDatabase database;

    DatabaseUiCommitEvent(TreePath sourcePath, TreePath finalPath, OracleRmanDatabase database) {
        this.sourcePath = sourcePath;
        this.finalPath = finalPath;
        this.database = database;
    }

    TreePath getSourcePath() {
        return sourcePath;
    }

    /**
     * The path of the saved database.
     */
    TreePath getFinalPath() {
        return finalPath;
    }

    OracleRmanDatabase getDatabase() {
        return database;
    }
}
