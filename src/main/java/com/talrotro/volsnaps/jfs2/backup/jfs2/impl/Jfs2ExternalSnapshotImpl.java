/*
 * Represents an external JFS2 snapshot held on its own logical volume, which has to be mounted
 * before it can be read. mount() creates the mount directory and mounts the snapshot device there,
 * and unmount() reverses both steps. delete() unmounts if needed, runs the snapshot delete
 * command, then invokes the onDelete callback. The mounted and deleted flags are the only mutable
 * state, and each changes only after its operation succeeds. Instances come both from the external
 * snapshot factory and from Jfs2Impl when it rebuilds snapshots from its registry.
 */
package com.talrotro.volsnaps.jfs2.backup.jfs2.impl;

import com.jalvelio.common.StringResource;
import com.jalvelio.common.file.FileService;
import com.jalvelio.common.shell.ShellProcessor;
import com.talrotro.unix.mount.MountException;
import com.talrotro.unix.mount.MountService;
import com.talrotro.volsnaps.jfs2.backup.jfs2.Jfs2Exception;
import com.talrotro.volsnaps.jfs2.backup.jfs2.Jfs2Snapshot;
import com.talrotro.volsnaps.jfs2.backup.jfs2.Jfs2Volume;

import java.io.IOException;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Jfs2ExternalSnapshotImpl implements Jfs2Snapshot
{
    private static final Logger LOGGER = LoggerFactory.getLogger(Jfs2ExternalSnapshotImpl.class);

    private final Jfs2Volume volume;

    /**
     * Device or logical volume of the snapshot, used both as the mount source and as the delete
     * target.
     */
    private final String location;

    private final Path mountPath;

    /**
     * For a fresh snapshot this starts false; when Jfs2Impl rebuilds a snapshot from the registry,
     * it is seeded from the system's mount list.
     */
    private boolean mounted;

    /**
     * True when the sized snapshot command created the logical volume; selects the delete command
     * form.
     */
    private final boolean deleteLogicalVolume;

    private final FileService fileService;

    private final MountService mountService;

    private final ShellProcessor shellProcessor;

    private final StringResource strRes;

    /**
     * Runs once after a successful delete; the callers shown use it to remove the registry entry.
     */
    private final Runnable onDelete;

    private boolean deleted;

    Jfs2ExternalSnapshotImpl(Jfs2Volume volume, String location, Path mountPath, boolean mounted, boolean deleteLogicalVolume,
            FileService fileService, MountService mountService, ShellProcessor shellProcessor, StringResource strRes, Runnable onDelete)
    {
        this.volume = volume;
        this.location = location;
        this.mountPath = mountPath;
        this.fileService = fileService;
        this.mountService = mountService;
        this.shellProcessor = shellProcessor;
        this.strRes = strRes;
        this.mounted = mounted;
        this.deleteLogicalVolume = deleteLogicalVolume;
        this.onDelete = onDelete;
    }

    @Override
    public Jfs2Volume getVolume()
    {
        return volume;
    }

    @Override
    public void delete() throws Jfs2Exception
    {
        // Calls after a successful delete do nothing; after a failed command the flag stays false,
        // so delete may be retried.
        if (deleted)
            return;

        // If unmounting fails, the exception propagates and no delete command runs.
        if (isMounted())
            unmount();

        LOGGER.info(strRes.format("jfs2.deleting.snapshot.of.0", volume.getMountPoint()));
        String logPrefix = "[SNAPSHOT]";
        try (
                Stream<String> linesStream =
                        shellProcessor.process(logPrefix, getDeleteSnapshotCommand()).lines())
        {

            linesStream.forEach(line -> LOGGER.debug(MessageFormat.format("{0} {1}", logPrefix, line)));
        } catch (Exception ex)
        {
            throw new Jfs2Exception(strRes.format("jfs2.error.deleting.snapshot.of.0", volume.getMountPoint()), ex);
        }

        // The flag and callback come only after the command succeeded, so a failed delete leaves
        // the registry entry in place.
        deleted = true;
        onDelete.run();
    }

    private String[] getDeleteSnapshotCommand()
    {
        String[] command;

        // The two forms differ only in the -s flag, added when the logical volume was not created
        // by the sized snapshot command.
        if (deleteLogicalVolume)
        {
            command = new String[] { "/usr/sbin/snapshot", "-d", location };
        } else
        {
            command = new String[] { "/usr/sbin/snapshot", "-d", "-s", location };
        }

        LOGGER.debug("Executing {}", Arrays.asList(command));
        return command;
    }

    @Override
    public void mount() throws Jfs2Exception
    {
        // Mounting twice is treated as a programming error and reported as IllegalStateException
        // rather than Jfs2Exception.
        if (mounted)
            throw new IllegalStateException("Snapshot already mounted");

        try
        {
            // The mount directory is prepared before mounting; if this fails, nothing is mounted.
            fileService.createDirectories(mountPath);
        } catch (IOException ex)
        {
            throw new Jfs2Exception(String.format("Unable to create mount point %s", mountPath), ex);
        }

        try
        {
            // Mounts the snapshot device as type jfs2 with the snapshot option; mounted is set
            // only if this call returns normally.
            mountService.mount(location, mountPath.toString(), "-v", "jfs2", "-o", "snapshot");
            mounted = true;
        } catch (MountException ex)
        {
            throw new Jfs2Exception(String.format("Unable to mount snapshot %s at %s", location, mountPath), ex);
        }
    }

    @Override
    public void unmount() throws Jfs2Exception
    {
        if (!mounted)
            throw new IllegalStateException("Snapshot not mounted");

        try
        {
            mountService.unmount(mountPath.toString());
            // Cleared right after a successful unmount, before the directory removal, so a failure
            // removing the directory still leaves the state accurate.
            mounted = false;
        } catch (MountException ex)
        {
            throw new Jfs2Exception(String.format("Unable to unmount snapshot %s at %s", location, mountPath), ex);
        }
        try
        {
            // A failure here is only logged; the snapshot is already unmounted and the method
            // returns normally.
            fileService.delete(mountPath);
        } catch (IOException ex)
        {
            LOGGER.warn(strRes.format("jfs2.error.deleting.mountpoint.0", mountPath), ex);
        }
    }

    @Override
    public Path getMountPoint()
    {
        return mountPath;
    }

    @Override
    public boolean isMounted()
    {
        return mounted;
    }
}
