package com.jalvelio.disk.unix;

import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.common.treepath.TreePathFactory;
import com.jalvelio.disk.MountInputFactory;
import com.jalvelio.disk.MountOutputFactory;
import com.jalvelio.disk.StorageSystem;
import com.jalvelio.disk.TreeEntrySystem;
import com.jalvelio.scan.Volume;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;

/**
 * The storage system of a Unix host: its volumes are the mount points that the finder reports,
 * the fake volume roots and the network volumes added to it.
 */
public abstract class UnixStorageSystem implements StorageSystem {

    private final TreePathFactory treePathFactory;
    private final UnixMountPointFinder mountPointFinder;
    private final boolean securityInfoAccessible;
    private final MountInputFactory mountInputFactory;
    private final MountOutputFactory mountOutputFactory;
    /**
     * A TreeSet, so roots sort in TreePath order and a root added twice is kept once.
     */
    private final Set<TreePath> addedVolumeRoots = new TreeSet<>();

    /**
     * @param fakeVolumeRoots folders taken as volumes of their own; null for none
     */
    protected UnixStorageSystem(TreePathFactory treePathFactory, UnixMountPointFinder mountPointFinder,
        boolean securityInfoAccessible, MountInputFactory mountInputFactory, MountOutputFactory mountOutputFactory,
        Collection<TreePath> fakeVolumeRoots) {
        this.treePathFactory = treePathFactory;
        this.mountPointFinder = mountPointFinder;
        this.securityInfoAccessible = securityInfoAccessible;
        this.mountInputFactory = mountInputFactory;
        this.mountOutputFactory = mountOutputFactory;
        // Null means no fake roots. The roots are copied, so later changes to the caller's
        // collection have no effect.
        if (fakeVolumeRoots != null) {
            addedVolumeRoots.addAll(fakeVolumeRoots);
        }
    }

    public abstract TreeEntrySystem getVolumeEntrySystem(Volume volume, TreePath mountPoint,
        Function<TreePath, TreePath> redirectionFunction);

    /**
     * Writes what the host still holds in memory for the volume of this path to its device.
     */
    public abstract void flushVolume(Path path);

    /**
     * The mount points as the host mounts them now, with the added volume roots.
     */
    public synchronized Set<TreePath> getMountPoints() {
        // The finder is asked again on every call, so mounts made or removed since are seen. The
        // caller gets a new set it may change.
        Set<TreePath> mountPoints = new TreeSet<>(mountPointFinder.getMountPoints(mountPointFinder.getMountPointInfoSet()));
        // An added root that is also a mount point appears only once.
        mountPoints.addAll(addedVolumeRoots);
        return mountPoints;
    }

    /**
     * On Unix a network share is mounted as a folder, such as "/mnt/share", which becomes a volume.
     */
    @Override
    public synchronized void addNetworkVolume(String rootName) {
        // Parsing with this system's factory makes the root compare like the other paths.
        // Synchronizing keeps the set from changing while getMountPoints copies it.
        addedVolumeRoots.add(treePathFactory.parse(rootName));
    }
}
