package com.jalvelio.vss.snapshot;

import com.jalvelio.common.treepath.TreePath;

import java.util.UUID;
import java.util.function.Function;

/**
 * The shadow copy of one volume.
 */
public interface VssSnapshot extends AutoCloseable {

    /**
     * The shadow copy id.
     */
    UUID getId();

    /**
     * Leads the paths under the volume's mount path to the same places in the shadow copy.
     */
    Function<TreePath, TreePath> getRedirectionFunction(TreePath mountPath);

    /**
     * Narrowed to throw no checked exception, so try-with-resources on a snapshot needs no catch.
     */
    @Override
    void close();
}
