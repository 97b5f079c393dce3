/*
 * Unix storage system for AIX that leaves mount handling to UnixStorageSystem and adds a
 * per-volume entry system, whose metadata is read through the native stat adapter, and a flush
 * that calls the native sync.
 */
package com.talrotro.disk.aix;

import com.jalvelio.common.StringResource;
import com.jalvelio.common.file.FileService;
import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.common.treepath.TreePathFactory;
import com.jalvelio.disk.MountInputFactory;
import com.jalvelio.disk.MountOutputFactory;
import com.jalvelio.disk.TreeEntrySystem;
import com.jalvelio.disk.unix.UnixContainerMetaReader;
import com.jalvelio.disk.unix.UnixMountPointFinder;
import com.jalvelio.disk.unix.UnixPathConverter;
import com.jalvelio.disk.unix.UnixStorageSystem;
import com.jalvelio.disk.unix.UnixTreeEntrySystem;
import com.jalvelio.scan.Volume;
import com.talrotro.aix.NativeFileSystemUtil;

import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

public class AixStorageSystem extends UnixStorageSystem {

    private final List<UnixContainerMetaReader> containerMetaReaders;
    private final StringResource strRes;
    private final FileService fileService;
    private final StatProvider statProvider;

    /**
     * Only the file service, stat provider, container readers and string resource are kept here,
     * for building entry systems; everything else goes to the base class.
     */
    AixStorageSystem(TreePathFactory treePathFactory, FileService fileService, StatProvider statProvider, UnixMountPointFinder mountPointFinder, boolean securityInfoAccessible,
    MountInputFactory mountInputFactory, MountOutputFactory mountOutputFactory, Collection<TreePath> fakeVolumeRoots, List<UnixContainerMetaReader> containerMetaReaders,
    StringResource strRes) {
        super(treePathFactory, mountPointFinder, securityInfoAccessible, mountInputFactory, mountOutputFactory, fakeVolumeRoots);
        this.statProvider = statProvider;
        this.containerMetaReaders = containerMetaReaders;
        this.strRes = strRes;
        this.fileService = fileService;
    }

    /**
     * Each call builds a new UnixTreeEntrySystem over the base class's full set of mount points,
     * with the given redirection and a new path converter that shares this system's stat provider.
     */
    @Override
    public TreeEntrySystem getVolumeEntrySystem(Volume volume, TreePath mountPoint, Function<TreePath, TreePath> redirectionFunction) {
        return new UnixTreeEntrySystem(getMountPoints(), strRes, fileService, redirectionFunction, new UnixPathConverter(strRes, statProvider), containerMetaReaders);
    }

    /**
     * The flush goes through NativeFileSystemUtil.sync, which takes no path.
     */
    @Override
    public void flushVolume(Path path) {
        NativeFileSystemUtil.sync();
    }

}
