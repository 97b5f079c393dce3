/*
 * Manages a set of Windows volume shadow copies through a backup-components object that has no
 * writer components. Each volume path is resolved to a unique volume name, and each name is added
 * to the set once. The set is then created asynchronously, and its snapshots are handed to a
 * consumer. On close, each snapshot is closed and the whole set is deleted. The boolean flags
 * record how far creation got, so that abort and close can choose what still needs doing; volumes
 * are added before start, and abort or close come afterwards.
 */
package com.jalvelio.vss.win32;

import com.jalvelio.common.CancellationSource;
import com.jalvelio.common.CancellationToken;
import com.jalvelio.common.FileRedirectTracker;
import com.jalvelio.common.NativeUtils;
import com.jalvelio.common.StringResource;
import com.jalvelio.common.thread.ThreadControl;
import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.errors.win32.Win32Errors;
import com.jalvelio.scan.Volume;
import com.jalvelio.vss.VssBackupSet;
import com.jalvelio.vss.VssProvider;
import com.jalvelio.vss.VssVolumeProvider;
import com.jalvelio.vss.VssWriterComponentId;
import com.jalvelio.vss.snapshot.VssSnapshot;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Win32VssBackupSet implements VssBackupSet
{
    private static final Logger LOGGER = LoggerFactory.getLogger(Win32VssBackupSet.class);
    private final StringResource strRes;
    private final Win32Services win32;

    private final Win32VssBackupComponents backup;
    private final UUID snapshotSetId;
    /**
     * Keyed by the volume name given to addVolume; only addVolume puts into this map, so every
     * value is a Win32VssSnapshot.
     */
    private final Map<String, VssSnapshot> snapshots = Maps.newHashMap();
    private final boolean snapshotsPersist;
    private final VssVolumeProvider vssVolumeProvider;
    private final BiConsumer<UUID, Map<String, VssSnapshot>> snapshotsInfoConsumer;

    /**
     * Makes a second close return immediately.
     */
    private boolean closed;
    /**
     * Set at the very start of doSnapshotSet, so it is true even when creation then throws; abort
     * and close then never start creation a second time.
     */
    private boolean doSnapshotSetCalled;
    /**
     * True only when the token reported cancellation after the asynchronous creation finished
     * waiting; abort then skips abortBackup.
     */
    private boolean doSnapshotSetCancelled;
    /**
     * Ensures abortBackup is invoked at most once, even across repeated abort calls.
     */
    private boolean abortBackupCalled;

    Win32VssBackupSet(
        StringResource strRes,
        Win32Services win32,
        Win32VssBackupComponents backup,
        UUID snapshotSetId,
        boolean snapshotsPersist,
        VssVolumeProvider vssVolumeProvider,
        BiConsumer<UUID, Map<String, VssSnapshot>> snapshotsInfoConsumer)
    {
        super();

        this.strRes = strRes;
        this.win32 = win32;
        this.backup = backup;
        this.snapshotSetId = snapshotSetId;
        this.snapshotsPersist = snapshotsPersist;
        this.vssVolumeProvider = vssVolumeProvider;
        this.snapshotsInfoConsumer = snapshotsInfoConsumer;
    }

    static String getVolumeRootPath(
        StringResource strRes,
        Win32Services win32,
        String path)
        throws IOException
    {
        // The native call is given the buffer length, and the result is read up to the first null
        // character.
        final char[] buffer = new char[261];

        if (!win32.GetVolumePathName(path, buffer, buffer.length))
        {
            // The error code is read right after the failed call, before any other native call can
            // replace it.
            final int error = win32.GetLastError();
            throw Win32Errors.interpretIoError(strRes, strRes.getString("could.not.get.volume.root.path"), path, error);
        }

        return NativeUtils.convertNullTerminatedCharArrayToString(buffer);
    }

    static String getVolumeUniqueName(
        StringResource strRes,
        Win32Services win32,
        String volumeRootPath)
        throws IOException
    {
        final char[] buffer = new char[261];

        // Expects the mount-point root produced by getVolumeRootPath rather than an arbitrary file
        // path.
        if (!win32.GetVolumeNameForVolumeMountPoint(volumeRootPath, buffer, buffer.length))
        {
            final int error = win32.GetLastError();
            throw Win32Errors.interpretIoError(strRes, strRes.getString("could.not.get.volume.unique.name"), volumeRootPath, error);
        }

        return NativeUtils.convertNullTerminatedCharArrayToString(buffer);
    }

    @Override
    public boolean isEnabled()
    {
        return true;
    }

    public boolean isPersistent()
    {
        return snapshotsPersist;
    }

    public UUID getId()
    {
        return snapshotSetId;
    }

    public Iterable<VssWriterComponentId> getExplicitlyIncludedComponents()
    {
        return Collections.emptyList();
    }

    @Override
    public String getVolumeNameForPath(String path)
        throws IOException
    {
        // Two native lookups: the path is first reduced to the root of the volume holding it, and
        // that root is then mapped to the volume's unique name.
        final String volumeRootPath = getVolumeRootPath(strRes, win32, path);
        return getVolumeUniqueName(strRes, win32, volumeRootPath);
    }

    @Override
    public boolean isVolumeSupported(String volumeName)
    {
        return backup.isVolumeSupported(volumeName);
    }

    @Override
    public Win32VssSnapshot addVolume(
        String volumeName,
        VssProvider provider)
    {
        // A name that was already added returns the existing snapshot, so repeated calls never add
        // the same volume to the set twice.
        if (snapshots.containsKey(volumeName))
        {
            return (Win32VssSnapshot)snapshots.get(volumeName);
        }

        // A null provider results in a null provider id being passed to addToSnapshotSet.
        final UUID providerId = provider != null ? provider.getId() : null;
        final Win32VssSnapshot snapshot = backup.addToSnapshotSet(volumeName, providerId);
        snapshots.put(volumeName, snapshot);
        return snapshot;
    }

    public Optional<VssSnapshot> getForVolume(String volumeName)
    {
        return Optional.ofNullable(snapshots.get(volumeName));
    }

    public void start(CancellationToken cancellationToken)
    {
        doSnapshotSet(cancellationToken);
    }

    void doSnapshotSet(CancellationToken cancellationToken)
    {
        doSnapshotSetCalled = true;
        LOGGER.info(strRes.getString("starting.vss.snapshot"));

        // The asynchronous handle is closed by try-with-resources once waitAndCheck returns or
        // throws.
        try (final VssAsync async = backup.doSnapshotSet())
        {
            async.waitAndCheck(
                cancellationToken,
                error -> strRes.getString("vss.snapshot.creation.failed"));
        }

        // Called only when the wait did not throw, also on cancellation; it receives the live map,
        // not a copy.
        snapshotsInfoConsumer.accept(snapshotSetId, snapshots);

        if (cancellationToken.isCancelled())
        {
            LOGGER.info(strRes.getString("vss.snapshot.creation.cancelled"));
            doSnapshotSetCancelled = true;
        }
        else
        {
            LOGGER.info(strRes.getString("vss.snapshot.creation.successful"));
        }
    }

    public void abort(CancellationSource cancellationSource)
    {
        // If creation never ran, it is run now with a cancelled token built from the given source.
        if (!doSnapshotSetCalled)
        {
            doSnapshotSet(CancellationToken.cancelled(cancellationSource));
        }
        if (doSnapshotSetCancelled)
        {
            return;
        }

        // An empty set has nothing to abort.
        if (snapshots.isEmpty())
        {
            return;
        }
        if (!abortBackupCalled)
        {
            abortBackupCalled = true;
            try
            {
                // abortBackup runs on a daemon thread, so the caller waits at most one minute and
                // a hung call cannot keep the JVM alive.
                final Thread abortThread =
                    ThreadControl.INSTANCE.newDaemonThread(
                        () -> {
                            LOGGER.info(strRes.getString("aborting.vss.backup"));
                            backup.abortBackup();
                            LOGGER.debug("vss abort backup completed");
                        },
                        "Vss AbortBackup Invoker");

                abortThread.start();
                abortThread.join(TimeUnit.MINUTES.toMillis(1));
                if (abortThread.isAlive())
                {
                    // The daemon thread is left running and not joined again.
                    LOGGER.warn(strRes.getString("aborting.vss.backup.timed.out"));
                }
            }
            catch (InterruptedException ex)
            {
                // An interrupt while joining is rethrown as an unchecked exception carrying the
                // original as its cause.
                throw new VssAbortBackupInterruptedException(strRes.getString("aborting.vss.backup.interrupted"), ex);
            }
        }
    }

    public boolean isVolumeDeduplicationSupported(TreePath mountPoint)
    {
        return VssFunctions.isDeduplicationSupported(mountPoint, this, strRes);
    }

    public Optional<Function<TreePath, TreePath>> createMountPointRedirectionFunction(
        Volume volume,
        TreePath mountPoint,
        FileRedirectTracker fileRedirectTracker)
    {
        return VssUtils.createMountPointRedirectionFunction(vssVolumeProvider, this, volume, mountPoint, fileRedirectTracker, strRes);
    }

    public void setBackupSucceeded(
        VssWriterComponentId componentId,
        boolean succeeded)
    {
        // No-op for a snapshot set without writers
    }

    public void done(CancellationToken cancellationToken)
    {
        // No-op for a snapshot set without writers
    }

    public Optional<String> saveAsXML()
    {
        return backup.saveAsXML();
    }

    @Override
    public void close()
    {
        if (closed)
        {
            return;
        }
        closed = true;

        RuntimeException exception = null;
        // Before any creation, abort is run first; its failure is held back so that snapshot and
        // set cleanup still happen.
        if (!doSnapshotSetCalled)
        {
            try
            {
                abort(CancellationSource.SYSTEM);
            }
            catch (RuntimeException ex)
            {
                exception = ex;
            }
        }
        try
        {
            // Each snapshot is closed separately; the first failure is kept as the exception to
            // throw and any later ones are suppressed onto it.
            for (VssSnapshot snapshot : snapshots.values())
            {
                try
                {
                    snapshot.close();
                }
                catch (RuntimeException ex)
                {
                    if (exception == null)
                    {
                        exception = ex;
                    }
                    else
                    {
                        exception.addSuppressed(ex);
                    }
                }
            }
        }
        finally
        {
            // This sits in finally, so the set is deleted even if a snapshot close throws
            // something other than a RuntimeException; it is deleted whatever snapshotsPersist
            // says.
            try
            {
                LOGGER.info(strRes.getString("deleting.vss.snapshot.set"));
                backup.deleteSnapshots(snapshotSetId);
            }
            catch (RuntimeException ex)
            {
                if (exception == null)
                {
                    exception = ex;
                }
                else
                {
                    exception.addSuppressed(ex);
                }
            }
        }

        // The first failure is rethrown only after all cleanup steps have run.
        if (exception != null)
        {
            throw exception;
        }
    }
}
