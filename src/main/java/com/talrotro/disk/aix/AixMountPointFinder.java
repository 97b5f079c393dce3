/*
 * Lists the mounted filesystems reported by SystemInfo and turns each one whose stub is an
 * existing directory into a UnixMountInfo, prefixing the source with a host for remote mounts.
 * getMountPoints turns such a set into tree paths without the root. getFilesystemId reports the
 * mount source itself as the filesystem id.
 */
package com.talrotro.disk.aix;

import com.jalvelio.common.StringResource;
import com.jalvelio.common.file.FileService;
import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.common.treepath.TreePathFactory;
import com.jalvelio.disk.unix.UnixMountInfo;
import com.jalvelio.disk.unix.UnixMountPointFinder;
import com.talrotro.aix.SystemInfo;

import java.nio.file.Paths;
import java.util.Optional;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class AixMountPointFinder implements UnixMountPointFinder {

    private static final Logger log = LoggerFactory.getLogger(AixMountPointFinder.class);

    private final FileService fileService;

    private final TreePathFactory treePathFactory;

    private final StringResource strRes;

    AixMountPointFinder(FileService fileService, TreePathFactory treePathFactory, StringResource strRes) {
        this.fileService = fileService;
        this.treePathFactory = treePathFactory;
        this.strRes = strRes;
    }

    @Override
    public SortedSet<UnixMountInfo> getMountPointInfoSet() {
        SortedSet<UnixMountInfo> result = new TreeSet<>();
        try {
            // Entries whose stub is not a directory are dropped first; then an entry for a stub
            // already in the result replaces the earlier one, so the last listed mount on a
            // directory wins.
            SystemInfo.getMountedFilesystems().
            stream().
            filter(fs -> fileService.isDirectory(Paths.get(fs.getStub()))). // filter out stale links
            forEach(fs -> {
                // avoid duplicates
                result.removeIf(mnt -> mnt.to.equals(fs.getStub()));

                // if NFS, "from" should be in "host:fs_name" format
                String source = fs.getObject();
                // A "-" marks an empty field, and hostname takes priority over host: hostname
                // "srv" with object "/export" gives "srv:/export", while both fields "-" leaves
                // the object as the source.
                if (!"-".equals(fs.getHostname())) {
                    source = fs.getHostname() + ":" + source;
                    // otherwise fall back to the .host field
                } else if (!"-".equals(fs.getHost())) {
                    source = fs.getHost() + ":" + source;
                }

                // The read-only flag is always known here, so it is always wrapped as a present
                // Optional.
                result.add(new UnixMountInfo(source, fs.getStub(), fs.getGfsTypeName(), Optional.of(fs.isReadOnly()), treePathFactory));
            });
        } catch (Exception ex) {
            // Any failure is logged and swallowed, so callers get the mounts added before it,
            // possibly an empty set.
            log.error(strRes.getString("error.enumerating.mount.points"), ex);
        }
        return result;
    }

    @Override
    public Set<TreePath> getMountPoints(Set<UnixMountInfo> mountInfoSet) {
        // The empty string yields the root path, which is compared against each parsed mount
        // target to drop it; equal paths collapse into one entry of the returned set.
        TreePath rootPath = treePathFactory.create("");
        return mountInfoSet.stream().
        map(input -> treePathFactory.parse(input.to)).
        filter(input -> !rootPath.equals(input)). // exclude the root path
        collect(Collectors.toSet());
    }

    @Override
    public Optional<String> getFilesystemId(UnixMountInfo mountInfo) {
        // return the same device name as shown by the mount command
        return Optional.of(mountInfo.from);
    }

}
