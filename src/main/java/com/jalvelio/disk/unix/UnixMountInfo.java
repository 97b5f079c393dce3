package com.jalvelio.disk.unix;

import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.common.treepath.TreePathFactory;

import java.util.Comparator;
import java.util.Optional;

/**
 * One mount of a Unix host: what is mounted (a device, or "host:path" for a network file system),
 * where, its file system type and whether it is read-only. Mounts sort by their mount point, then
 * by what is mounted.
 */
public class UnixMountInfo implements Comparable<UnixMountInfo> {

    /**
     * Mount points compare as parsed tree paths, not as the raw "to" text. Two mounts on one point
     * order by what is mounted.
     */
    private static final Comparator<UnixMountInfo> ORDER =
        Comparator.comparing((UnixMountInfo info) -> info.toPath).thenComparing(info -> info.from);

    public final String from;
    public final String to;
    public final String fsType;
    public final Optional<Boolean> readOnly;
    private final TreePath toPath;

    public UnixMountInfo(String from, String to, String fsType, Optional<Boolean> readOnly, TreePathFactory treePathFactory) {
        this.from = from;
        this.to = to;
        this.fsType = fsType;
        this.readOnly = readOnly;
        // Parsed once here for sorting, with the factory's case sensitivity; "to" keeps the text
        // as given.
        this.toPath = treePathFactory.parse(to);
    }

    @Override
    public int compareTo(UnixMountInfo other) {
        return ORDER.compare(this, other);
    }
}
