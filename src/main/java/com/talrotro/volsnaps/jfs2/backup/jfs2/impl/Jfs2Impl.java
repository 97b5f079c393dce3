/*
 * A Spring service, active only when AixCondition matches, that serves as the entry point for JFS2
 * snapshot handling. It lists mounted JFS2 volumes, rebuilds snapshot objects from the snapshot
 * registry and hands out factories for new internal or external snapshots. Mount information comes
 * from SystemInfo's list of mounted filesystems, filtered to JFS2 entries and split by flag into
 * device mounts and snapshot mounts. Volume details come from Lsfs. Snapshots from getSnapshots
 * and from the factories share one registry, and each snapshot deletes its own entry through an
 * onDelete callback.
 */
package com.talrotro.volsnaps.jfs2.backup.jfs2.impl;

import com.jalvelio.common.StringResource;
import com.jalvelio.common.file.FileService;
import com.jalvelio.common.shell.ShellProcessor;
import com.jalvelio.config.AixCondition;
import com.talrotro.aix.LibC;
import com.talrotro.aix.LibCException;
import com.talrotro.aix.SystemInfo;
import com.talrotro.unix.mount.MountService;
import com.talrotro.volsnaps.jfs2.backup.jfs2.Jfs2;
import com.talrotro.volsnaps.jfs2.backup.jfs2.Jfs2Exception;
import com.talrotro.volsnaps.jfs2.backup.jfs2.Jfs2Snapshot;
import com.talrotro.volsnaps.jfs2.backup.jfs2.Jfs2SnapshotFactory;
import com.talrotro.volsnaps.jfs2.backup.jfs2.Jfs2Volume;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Service;

@Service
@Conditional(AixCondition.class)
public class Jfs2Impl implements Jfs2
{
    private static final Logger log = LoggerFactory.getLogger(Jfs2Impl.class);

    private final Jfs2SnapshotRegistry snapshotRegistry;

    private final FileService fileService;

    private final MountService mountService;

    private final ShellProcessor shellProcessor;

    private final StringResource strRes;

    @Autowired
    public Jfs2Impl(Jfs2SnapshotRegistry snapshotRegistry, FileService fileService, MountService mountService,
            ShellProcessor shellProcessor, StringResource strRes)
    {
        this.snapshotRegistry = snapshotRegistry;
        this.fileService = fileService;
        this.mountService = mountService;
        this.shellProcessor = shellProcessor;
        this.strRes = strRes;
    }

    @Override
    public Collection<Jfs2Volume> getMountedVolumes() throws Jfs2Exception
    {
        // Read before running Lsfs; a volume is reported only if its name appears among these
        // mounted device objects.
        Set<String> mountedDevices = getMountedJfs2Devices();

        Lsfs lsfs = new Lsfs(shellProcessor, strRes);

        // Filesystems that Lsfs knows about but that are not currently mounted as devices are
        // dropped; each call builds a new list.
        return lsfs.getJfs2Filesystems()
                   .stream()
                   .filter(fs -> mountedDevices.contains(fs.getName()))
                   .collect(Collectors.toList());
    }

    private Set<String> getMountedJfs2Devices() throws Jfs2Exception
    {
        // Keeps only JFS2 mounts flagged as device mounts and collects the mounted object of each,
        // which is then compared with volume names.
        return getMountedJfs2Filesystems()
                .filter(vm -> vm.hasFlags(LibC.VFS_DEVMOUNT))
                .map(SystemInfo.VMount::getObject)
                .collect(Collectors.toSet());
    }

    private Stream<SystemInfo.VMount> getMountedJfs2Filesystems() throws Jfs2Exception
    {
        try
        {
            // The mounted list is fetched eagerly inside the try, so a LibCException is converted
            // here; the returned stream applies the JFS2 type filter lazily.
            return SystemInfo.getMountedFilesystems()
                    .stream()
                    .filter(vm -> vm.getGfsType() == LibC.MNT_J2);
        } catch (LibCException ex)
        {
            throw new Jfs2Exception("Error listing mounted filesystems", ex);
        }
    }

    @Override
    public Collection<Jfs2Snapshot> getSnapshots() throws Jfs2Exception
    {
        // Volumes and snapshot mounts come from two separate reads of the mount list.
        Map<String, Jfs2Volume> mountedVolumes = getMountedJfs2Volumes();
        Set<String> mountedSnapshotDevices = getMountedSnapshotDevices();
        List<Jfs2Snapshot> snapshots = new ArrayList<>();

        // A registry entry becomes a snapshot object only if its volume is mounted now; skipped
        // entries stay in the registry.
        for (Jfs2SnapshotRegistry.Snapshot snapshot : snapshotRegistry.getSnapshots())
        {
            Jfs2Volume volume = mountedVolumes.get(snapshot.getVolumeName());
            if (null == volume)
            {
                log.debug("Ignoring snapshot {} in registry for non-existent volume", snapshot);
                continue;
            }

            switch (snapshot.getType())
            {
            case INTERNAL:
                // Internal snapshots carry no mount state; the callback removes the entry by
                // volume name and snapshot name.
                snapshots.add(new Jfs2InternalSnapshotImpl(volume, snapshot.getName(), snapshot.getMountPoint(),
                        shellProcessor, strRes, () -> snapshotRegistry.deleteSnapshot(volume.getName(), snapshot.getName())));
                break;

            case EXTERNAL:
                // An external entry without a logical volume has no location to mount or delete,
                // so it is skipped.
                if (!snapshot.getLogicalVolume().isPresent())
                {
                    log.debug("Ignoring snapshot {} in registry because it is missing the logical volume", snapshot);
                    continue;
                }

                // If the entry's logical volume is among the mounted JFS2 objects flagged as
                // snapshots, the rebuilt snapshot starts as mounted, so unmount or delete will
                // unmount it first.
                boolean mounted = mountedSnapshotDevices.contains(snapshot.getLogicalVolume().get());

                snapshots.add(new Jfs2ExternalSnapshotImpl(volume, snapshot.getLogicalVolume().get(), snapshot.getMountPoint(),
                        mounted, snapshot.isDeleteLogicalVolume(), fileService, mountService, shellProcessor, strRes,
                        () -> snapshotRegistry.deleteSnapshot(volume.getName(), snapshot.getName())));
                break;

            default:
                // Guards any registry type other than INTERNAL and EXTERNAL.
                throw new AssertionError("Unimplemented type " + snapshot.getType());
            }
        }

        return snapshots;
    }

    private Map<String, Jfs2Volume> getMountedJfs2Volumes() throws Jfs2Exception
    {
        // Keyed by volume name; Collectors.toMap throws IllegalStateException if two mounted
        // volumes share a name.
        return getMountedVolumes().stream().collect(Collectors.toMap(Jfs2Volume::getName, Function.identity()));
    }

    private Set<String> getMountedSnapshotDevices() throws Jfs2Exception
    {
        return getMountedJfs2Filesystems()
                .filter(vm -> vm.hasFlags(LibC.VFS_SNAPSHOT))
                .map(SystemInfo.VMount::getObject)
                .collect(Collectors.toSet());
    }

    @Override
    public Jfs2SnapshotFactory createInternalSnapshot(Jfs2Volume volume, String backupDate)
    {
        // The name derived from the backup date serves as the directory name, the command argument
        // and the registry key.
        SnapshotName snapshotName = new SnapshotName(backupDate);
        // Internal snapshots sit under the volume itself: a volume at /data gives
        // /data/.snapshot/<name>.
        Path mountPath = volume.getMountPoint().resolve(".snapshot").resolve(snapshotName.getSnapshotName());
        return new Jfs2InternalSnapshotFactoryImpl(volume, snapshotName.getSnapshotName(), mountPath, snapshotRegistry,
                shellProcessor, strRes);
    }

    @Override
    @SuppressFBWarnings("DMI_HARDCODED_ABSOLUTE_FILENAME")
    public Jfs2SnapshotFactory createExternalSnapshot(Jfs2Volume volume, String backupDate, Path mountPointRoot, int sizePercent)
    {
        SnapshotName snapshotName = new SnapshotName(backupDate);
        // Relativizing against the root strips the leading slash so the mount point can be nested:
        // volume /data/db with root /snapmnt gives /snapmnt/data/db/<name>.
        Path relativeMountPoint = Paths.get("/").relativize(volume.getMountPoint());
        Path mountPath = mountPointRoot.resolve(relativeMountPoint).resolve(snapshotName.getSnapshotName());
        // Sized mode: the snapshot command allocates a logical volume of sizePercent of the
        // volume's blocks.
        return new Jfs2ExternalSnapshotFactoryImpl(volume, snapshotName.getSnapshotName(), sizePercent, mountPath, snapshotRegistry,
                fileService, mountService, shellProcessor, strRes);
    }

    @Override
    @SuppressFBWarnings("DMI_HARDCODED_ABSOLUTE_FILENAME")
    public Jfs2SnapshotFactory createExternalSnapshot(Jfs2Volume volume, String backupDate, Path mountPointRoot,
            String logicalVolume)
    {
        SnapshotName snapshotName = new SnapshotName(backupDate);
        Path relativeMountPoint = Paths.get("/").relativize(volume.getMountPoint());
        Path mountPath = mountPointRoot.resolve(relativeMountPoint).resolve(snapshotName.getSnapshotName());
        // Logical-volume mode: the snapshot goes onto the given logical volume; the mount path is
        // derived exactly as in the sized overload.
        return new Jfs2ExternalSnapshotFactoryImpl(volume, snapshotName.getSnapshotName(), logicalVolume, mountPath, snapshotRegistry,
                fileService, mountService, shellProcessor, strRes);
    }
}
