/*
 * Builds external JFS2 snapshots of one volume by running the AIX snapshot command. It works in
 * one of two modes: either the command allocates a new logical volume sized as a percentage of the
 * volume, or it targets a logical volume the caller supplies. The constructor used fixes the mode,
 * through whether logicalVolume is null. create() builds the command line, runs it through the
 * shell processor and works out where the snapshot's device is. It then records the snapshot in
 * the snapshot registry and returns an unmounted snapshot object whose deletion also removes that
 * registry entry.
 */
package com.talrotro.volsnaps.jfs2.backup.jfs2.impl;

import com.jalvelio.common.StringResource;
import com.jalvelio.common.file.FileService;
import com.jalvelio.common.shell.ShellProcessor;
import com.talrotro.unix.mount.MountService;
import com.talrotro.volsnaps.jfs2.backup.jfs2.Jfs2Exception;
import com.talrotro.volsnaps.jfs2.backup.jfs2.Jfs2Snapshot;
import com.talrotro.volsnaps.jfs2.backup.jfs2.Jfs2SnapshotFactory;
import com.talrotro.volsnaps.jfs2.backup.jfs2.Jfs2Volume;

import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Jfs2ExternalSnapshotFactoryImpl implements Jfs2SnapshotFactory
{
    private static final Logger LOGGER = LoggerFactory.getLogger(Jfs2ExternalSnapshotFactoryImpl.class);

    private final Jfs2Volume volume;

    private final String snapshotName;

    /**
     * Caller-supplied logical volume for the snapshot; null selects the sized mode, and
     * isSizedSnapshot depends only on this.
     */
    private final String logicalVolume;

    /**
     * Percentage of the volume's size in blocks to allocate in sized mode; the logical-volume
     * constructor sets it to -1, and it is never read in that mode.
     */
    private final int sizePercent;

    private final Path mountPath;

    private final Jfs2SnapshotRegistry snapshotRegistry;

    private final FileService fileService;

    private final MountService mountService;

    private final ShellProcessor shellProcessor;

    private final StringResource strRes;

    /**
     * Sized mode: the snapshot command creates the logical volume, and its name is later read from
     * the command's output.
     */
    Jfs2ExternalSnapshotFactoryImpl(Jfs2Volume volume, String snapshotName, int sizePercent, Path mountPath,
            Jfs2SnapshotRegistry snapshotRegistry, FileService fileService, MountService mountService, ShellProcessor shellProcessor,
            StringResource strRes)
    {
        this.volume = volume;
        this.snapshotName = snapshotName;
        this.sizePercent = sizePercent;
        this.mountPath = mountPath;
        this.snapshotRegistry = snapshotRegistry;
        this.fileService = fileService;
        this.mountService = mountService;
        this.shellProcessor = shellProcessor;
        this.strRes = strRes;
        logicalVolume = null;
    }

    /**
     * Logical-volume mode: the given volume is both the snapshot target and its recorded location.
     */
    Jfs2ExternalSnapshotFactoryImpl(Jfs2Volume volume, String snapshotName, String logicalVolume, Path mountPath,
            Jfs2SnapshotRegistry snapshotRegistry, FileService fileService, MountService mountService, ShellProcessor shellProcessor,
            StringResource strRes)
    {
        this.volume = volume;
        this.snapshotName = snapshotName;
        this.logicalVolume = logicalVolume;
        this.mountPath = mountPath;
        this.snapshotRegistry = snapshotRegistry;
        this.fileService = fileService;
        this.mountService = mountService;
        this.shellProcessor = shellProcessor;
        this.strRes = strRes;
        sizePercent = -1;
    }

    @Override
    public Jfs2Snapshot create() throws Jfs2Exception
    {
        LOGGER.info(strRes.format("jfs2.creating.snapshot.of.0", volume.getMountPoint()));
        String logPrefix = "[SNAPSHOT]";
        // The try-with-resources closes the output line stream even when parsing fails.
        try (
                Stream<String> linesStream = shellProcessor.process(logPrefix, getCreateSnapshotCommand()).lines())
        {
            List<String> lines = linesStream.collect(Collectors.toList());
            lines.forEach(line -> LOGGER.debug(MessageFormat.format("{0} {1}", logPrefix, line)));

            // Empty output counts as failure in both modes, although only sized mode reads the
            // text.
            if (lines.isEmpty())
                throw new Jfs2Exception("No output from snapshot command");

            // In logical-volume mode the location is the given volume and no output parsing
            // happens.
            String location = logicalVolume;

            if (isSizedSnapshot())
            {
                String createdOn = " created on ";
                String output = lines.get(0);
                // Only the text after the first occurrence of the marker is used, trimmed: a first
                // line ending in " created on lvsnap1 " yields location "lvsnap1".
                int i = output.indexOf(createdOn);
                if (i < 0)
                    throw new Jfs2Exception("Error parsing output of snapshot command");
                location = output.substring(i + createdOn.length()).trim();
            }

            // The same flag is passed below as the snapshot's deleteLogicalVolume setting, which
            // picks the form of the delete command.
            snapshotRegistry.addExternalSnapshot(volume.getName(), mountPath, snapshotName, location, isSizedSnapshot());

            // The snapshot starts unmounted; its onDelete callback removes the registry entry
            // keyed by volume name and snapshot name.
            return new Jfs2ExternalSnapshotImpl(volume, location, mountPath, false, isSizedSnapshot(), fileService, mountService,
                    shellProcessor, strRes, () -> snapshotRegistry.deleteSnapshot(volume.getName(), snapshotName));
        } catch (Exception ex)
        {
            // Every failure, including the two Jfs2Exceptions thrown above and any registry error,
            // is logged and rewrapped with this localized message, so callers see one exception
            // type with the cause attached.
            String errorMsg = strRes.format("jfs2.error.creating.external.snapshot.of.0", volume.getMountPoint());
            LOGGER.error(errorMsg, ex);
            throw new Jfs2Exception(errorMsg, ex);
        }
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
        String[] command;

        if (isSizedSnapshot())
        {
            // Multiplying before dividing keeps small percentages from rounding to zero, and the
            // division truncates: 2,000,000 blocks at 15 percent gives 300,000, while 999 blocks
            // at 10 percent gives 99.
            long sizeBlocks = (volume.getSizeBlocks() * sizePercent) / 100L;

            command = new String[] { "/usr/sbin/snapshot", "-o", "snapfrom=" + volume.getMountPoint(), "-o",
                    "size=" + sizeBlocks,

            };
        } else
        {
            // The target logical volume goes last as a plain argument, with no size option.
            command = new String[] { "/usr/sbin/snapshot", "-o", "snapfrom=" + volume.getMountPoint(), logicalVolume };
        }

        LOGGER.debug("Executing {}", Arrays.asList(command));
        return command;
    }

    /**
     * True exactly when the first constructor was used.
     */
    private boolean isSizedSnapshot()
    {
        return logicalVolume == null;
    }

}
