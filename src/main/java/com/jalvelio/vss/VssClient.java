package com.jalvelio.vss;

import com.jalvelio.common.CancellationToken;
import com.jalvelio.common.StatusText;
import com.jalvelio.vss.model.VssTreeModel;
import com.jalvelio.vss.selection.VssComponentRestoreSet;

import java.util.List;
import java.util.UUID;

/**
 * One session with the VSS service of the machine, for a backup (initializeForBackup, then
 * startBackupSet) or for a restore (initializeForRestore, then createRestoreSet). Close it at the
 * end.
 */
public interface VssClient extends AutoCloseable {

    /**
     * Must run before startBackupSet; the spec fixes which writers take part.
     */
    void initializeForBackup(CancellationToken cancellationToken, VssBackupSpec spec);

    /**
     * Starts a restore from the backup components document that the backup saved.
     */
    void initializeForRestore(CancellationToken cancellationToken, String backupComponentDocument, UUID[] writersToEnable);

    VssProviderModel getProviderModel();

    VssTreeModel getWriterModel();

    /**
     * The writer model of writer metadata documents saved earlier.
     */
    VssTreeModel loadWriterModel(Iterable<String> documents);

    List<VssWriterComponents> getWriterComponentsList();

    /**
     * The resolver gives the message logged for each component as it is added.
     */
    VssBackupSet startBackupSet(List<VssWriterComponentId> components, VssComponentMessageResolver componentAdded);

    /**
     * Like startBackupSet, but tries again while VSS is busy with another snapshot, showing the wait
     * in the status text.
     */
    VssBackupSet startBackupSetWithRetries(List<VssWriterComponentId> components, VssComponentMessageResolver componentAdded,
                                           CancellationToken cancellationToken, StatusText statusText);

    /**
     * The two resolvers give the messages for added components and added subcomponents.
     */
    VssRestoreSet createRestoreSet(VssComponentRestoreSet componentSet, VssComponentMessageResolver componentAdded,
                                   VssSubcomponentMessageResolver subcomponentAdded);

    /**
     * Declared without a checked exception, so try-with-resources needs no catch for it.
     */
    @Override
    void close();
}
