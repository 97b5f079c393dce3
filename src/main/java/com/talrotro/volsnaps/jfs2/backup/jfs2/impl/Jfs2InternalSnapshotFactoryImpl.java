/*
 * Creates internal JFS2 snapshots, which are named within the volume itself rather than placed on
 * a separate logical volume. create() first checks that the volume supports them, then runs the
 * snapshot command with the snapshot name. It records the snapshot in the registry and returns a
 * snapshot object whose deletion removes that registry entry.
 */
package com.talrotro.volsnaps.jfs2.backup.jfs2.impl;

import com.jalvelio.common.StringResource;
import com.jalvelio.common.shell.ShellProcessor;
import com.talrotro.volsnaps.jfs2.backup.jfs2.Jfs2Exception;
import com.talrotro.volsnaps.jfs2.backup.jfs2.Jfs2Snapshot;
import com.talrotro.volsnaps.jfs2.backup.jfs2.Jfs2SnapshotFactory;
import com.talrotro.volsnaps.jfs2.backup.jfs2.Jfs2Volume;

import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Jfs2InternalSnapshotFactoryImpl implements Jfs2SnapshotFactory
{
    private static final Logger LOGGER = LoggerFactory.getLogger(Jfs2InternalSnapshotFactoryImpl.class);

    private final Jfs2Volume volume;

    private final String snapshotName;

    /**
     * Path under the volume's .snapshot directory, built by Jfs2Impl and stored in the registry.
     */
    private final Path mountPath;

    private final Jfs2SnapshotRegistry snapshotRegistry;

    private final ShellProcessor shellProcessor;

    private final StringResource strRes;

    Jfs2InternalSnapshotFactoryImpl(Jfs2Volume volume, String snapshotName, Path mountPath,
            Jfs2SnapshotRegistry snapshotRegistry, ShellProcessor shellProcessor, StringResource strRes)
    {
        this.volume = volume;
        this.snapshotName = snapshotName;
        this.mountPath = mountPath;
        this.snapshotRegistry = snapshotRegistry;
        this.shellProcessor = shellProcessor;
        this.strRes = strRes;
    }

    @Override
    public Jfs2Snapshot create() throws Jfs2Exception
    {
        // Checked before any command runs, so an unsupported volume leaves nothing to clean up.
        if (!volume.isInternalSnapshotSupported())
            throw new Jfs2Exception("JFS2 volume " + volume.getMountPoint() + " does not support internal snapshots");

        LOGGER.info(strRes.format("jfs2.creating.snapshot.of.0", volume.getMountPoint()));
        String logPrefix = "[SNAPSHOT]";
        // Command output is only logged; unlike the external factory, nothing is parsed from it.
        try (Stream<String> linesStream =
                shellProcessor.process(logPrefix, getCreateSnapshotCommand()).lines())
        {

            linesStream.forEach(line -> LOGGER.debug(MessageFormat.format("{0} {1}", logPrefix, line)));
        } catch (Exception ex)
        {
            // Any failure from the command or its output stream is logged and rewrapped with a
            // localized message.
            String errorMsg = strRes.format("jfs2.error.creating.internal.snapshot.of.0", volume.getMountPoint());
            LOGGER.error(errorMsg, ex);
            throw new Jfs2Exception(errorMsg, ex);
        }

        // Registered only after the command succeeded; this call sits outside the try, so its
        // exceptions are not rewrapped.
        snapshotRegistry.addInternalSnapshot(volume.getName(), mountPath, snapshotName);

        return new Jfs2InternalSnapshotImpl(volume, snapshotName, mountPath, shellProcessor, strRes,
                () -> snapshotRegistry.deleteSnapshot(volume.getName(), snapshotName));
    }

    @Override
    public Jfs2Volume getVolume()
    {
        return volume;
    }

    @Override
    public Path getMountPoint()
    {
        return mountPath;
    }

    private String[] getCreateSnapshotCommand()
    {
        // The -n option names the snapshot, and the same name later identifies it for deletion.
        String[] command = new String[] { "/usr/sbin/snapshot", "-o", "snapfrom=" + volume.getMountPoint(), "-n",
                snapshotName, };
        LOGGER.debug("Executing {}", Arrays.asList(command));
        return command;
    }

}
