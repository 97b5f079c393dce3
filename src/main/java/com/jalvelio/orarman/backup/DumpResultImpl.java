/*
 * Mutable dump result filled in by the dumping code as the job proceeds. The constructor derives
 * the qualified folder from the DumpPath and the server and database names. started and failed set
 * the success flag. The two lists are filled through their getters, and setCloser attaches a
 * DumpCloser that close runs.
 */
package com.jalvelio.orarman.backup;

import com.jalvelio.orarman.interop.BackupJobDetails;
import com.jalvelio.orarman.interop.BackupJobFile;
import com.jalvelio.orarman.interop.CommandId;
import com.google.common.collect.Lists;

import java.nio.file.Path;
import java.util.List;

public class DumpResultImpl implements DumpResult {
    private final Path qualifiedDumpPath;
    private final Path userSelectedDumpPath;

    private final List<BackupJobFile> backupJobFiles = Lists.newArrayList();
    private final List<Path> backupJobRmanPaths = Lists.newArrayList();

    private final CommandId commandId;

    /**
     * False until started is called, so a result that is never started reports failure.
     */
    private boolean wasSuccessful = false;

    private BackupJobDetails backupJobDetails;

    private DumpCloser closer;

    DumpResultImpl(DumpPath dumpPath, String serverName, String databaseName, CommandId commandId) {
        this.userSelectedDumpPath = dumpPath.getPath();
        this.qualifiedDumpPath = dumpPath.resolveQualifiedDumpPath(serverName, databaseName);
        this.commandId = commandId;
    }

    @Override
    public boolean wasSuccessful() {
        return wasSuccessful;
    }

    @Override
    public Path getQualifiedDumpPath() {
        return qualifiedDumpPath;
    }

    @Override
    public List<BackupJobFile> getBackupJobFiles() {
        // Returns the internal list itself; the list is final and has no setter, so callers add
        // job files through this getter.
        return backupJobFiles;
    }

    @Override
    public List<Path> getAuxiliaryFilePaths() {
        return backupJobRmanPaths;
    }

    @Override
    public void close() {
        // Without a closer, close does nothing, so calling it before setCloser leaves no RMAN
        // cleanup run.
        if (closer != null) {
            closer.close();
        }
    }

    void started() {
        // The flag becomes true when the job starts, not when it finishes; a later failed call
        // turns it back to false.
        wasSuccessful = true;
    }

    void failed() {
        wasSuccessful = false;
    }

    CommandId getCommandId() {
        return commandId;
    }

    Path getUserSelectedDumpPath() {
        return userSelectedDumpPath;
    }

    BackupJobDetails getBackupJobDetails() {
        return backupJobDetails;
    }

    void setBackupJobDetails(BackupJobDetails backupJobDetails) {
        this.backupJobDetails = backupJobDetails;
    }

    void setCloser(DumpCloser closer) {
        this.closer = closer;
    }
}
