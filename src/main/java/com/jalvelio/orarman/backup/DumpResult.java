/*
 * Describes the outcome of a dump: whether it succeeded, the RMAN job files and auxiliary files
 * produced, the qualified dump folder, and a close step for cleanup. failed builds a result that
 * keeps only the folder path, has empty lists and does nothing on close, so callers can treat
 * failures the same way as successes.
 */
package com.jalvelio.orarman.backup;

import com.jalvelio.orarman.interop.BackupJobFile;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

public interface DumpResult {
    boolean wasSuccessful();
    List<BackupJobFile> getBackupJobFiles();
    List<Path> getAuxiliaryFilePaths();
    Path getQualifiedDumpPath();
    void close();

    static DumpResult failed(Path qualifiedDumpPath) {
        return new DumpResult() {
            @Override
            public boolean wasSuccessful() {
                return false;
            }

            @Override
            public List<Path> getAuxiliaryFilePaths() {
                return Collections.emptyList();
            }

            @Override
            public List<BackupJobFile> getBackupJobFiles() {
                return Collections.emptyList();
            }

            @Override
            public Path getQualifiedDumpPath() {
                return qualifiedDumpPath;
            }

            @Override
            public void close() {
            }
        };
    }
}
