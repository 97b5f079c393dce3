/*
 * Represents an internal JFS2 snapshot, addressed by name within its volume. Its path lies under
 * the volume's .snapshot directory and no mount step is taken, so mount and unmount do nothing and
 * isMounted always reports true. delete() runs the snapshot delete command once and then fires the
 * onDelete callback.
 */
package com.talrotro.volsnaps.jfs2.backup.jfs2.impl;

import com.jalvelio.common.StringResource;
import com.jalvelio.common.shell.ShellProcessor;
import com.talrotro.volsnaps.jfs2.backup.jfs2.Jfs2Exception;
import com.talrotro.volsnaps.jfs2.backup.jfs2.Jfs2Snapshot;
import com.talrotro.volsnaps.jfs2.backup.jfs2.Jfs2Volume;

import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Jfs2InternalSnapshotImpl implements Jfs2Snapshot
{
    private static final Logger LOGGER = LoggerFactory.getLogger(Jfs2InternalSnapshotImpl.class);

    private final Jfs2Volume volume;

    private final String snapshotName;

    private final Path mountPath;

    private final ShellProcessor shellProcessor;

    private final StringResource strRes;

    private final Runnable onDelete;

    /**
     * Set only after a successful delete; keeps the command from running twice.
     */
    private boolean deleted;

    Jfs2InternalSnapshotImpl(Jfs2Volume volume, String snapshotName, Path mountPath, ShellProcessor shellProcessor,
            StringResource strRes, Runnable onDelete)
    {
        this.volume = volume;
        this.snapshotName = snapshotName;
        this.mountPath = mountPath;
        this.shellProcessor = shellProcessor;
        this.strRes = strRes;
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
        // A second call after success returns quietly; after a failed command the flag stays
        // false, so delete may be retried.
        if (deleted)
            return;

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

        // The callback runs only after the command succeeded, so the registry entry survives a
        // failed delete.
        deleted = true;
        onDelete.run();
    }

    private String[] getDeleteSnapshotCommand()
    {
        // Identifies the snapshot by its name plus the volume's mount point.
        String[] command = new String[] { "/usr/sbin/snapshot", "-d", "-n", snapshotName, volume.getMountPoint().toString() };
        LOGGER.debug("Executing {}", Arrays.asList(command));
        return command;
    }

    /**
     * Left empty because this kind of snapshot has no mount step.
     */
    @Override
    public void mount()
    {
    }

    @Override
    public void unmount()
    {
    }

    @Override
    public Path getMountPoint()
    {
        return mountPath;
    }

    /**
     * Always true, matching the empty mount and unmount methods.
     */
    @Override
    public boolean isMounted()
    {
        return true;
    }

}
