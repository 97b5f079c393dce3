package com.talrotro.volsnap;

import com.jalvelio.common.FileRedirectTracker;
import com.jalvelio.common.treepath.TreePath;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Leads the paths under a mount point to the same places under the root of its snapshot; other
 * paths stay as they are. The snapshot root is asked for on each path, so it may become known only
 * once the snapshot exists.
 */
public class MountPointRedirectionFunction implements Function<TreePath, TreePath> {

    private final TreePath mountPoint;
    private final Supplier<TreePath> snapshotRoot;
    private final Optional<FileRedirectTracker> fileRedirectTracker;

    public MountPointRedirectionFunction(TreePath mountPoint, Supplier<TreePath> snapshotRoot) {
        this(mountPoint, snapshotRoot, Optional.empty());
    }

    /**
     * The tracker, when given, is the one that follows the files read through this function.
     */
    public MountPointRedirectionFunction(TreePath mountPoint, Supplier<TreePath> snapshotRoot,
                                         Optional<FileRedirectTracker> fileRedirectTracker) {
        this.mountPoint = mountPoint;
        this.snapshotRoot = snapshotRoot;
        this.fileRedirectTracker = fileRedirectTracker;
    }

    @Override
    public TreePath apply(TreePath path) {
        // The supplier is not called for paths outside the mount point.
        if (!path.equals(mountPoint) && !mountPoint.isAncestorOf(path)) {
            return path;
        }
        TreePath redirected = snapshotRoot.get();
        // Drops the mount point's elements and appends the rest one by one. Mount point /data,
        // path /data/a/b and root /snap give /snap/a/b, and /data itself gives /snap.
        for (String name : path.skip(mountPoint.getElementCount()).toStringArray()) {
            redirected = redirected.append(name);
        }
        return redirected;
    }
}
