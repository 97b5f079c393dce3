/*
 * Pairs a writer's component count with its excluded-file count, as given and without checks.
 */
package com.jalvelio.vss.win32;

/**
 * How many components and excluded files a writer's metadata holds.
 */
public class VssWriterFileCounts {

    private final int componentCount;
    /**
     * Counts the files the writer leaves out, separately from its components.
     */
    private final int excludeFileCount;

    public VssWriterFileCounts(int componentCount, int excludeFileCount) {
        this.componentCount = componentCount;
        this.excludeFileCount = excludeFileCount;
    }

    public int getComponentCount() {
        return componentCount;
    }

    public int getExcludeFileCount() {
        return excludeFileCount;
    }
}
