package com.jalvelio.common.meta;

import com.jalvelio.common.treepath.TreePath;

import java.util.Arrays;
import java.util.Objects;

/**
 * A configuration file saved with a backup: its path relative to the config directory and its
 * content. Equal items have equal paths and equal content.
 */
public final class MetaDataItem {

    private final TreePath path;
    private final byte[] content;

    public MetaDataItem(TreePath path, byte[] content) {
        this.path = Objects.requireNonNull(path, "path");
        // Cloned on the way in and in getContent, so the item's bytes cannot change after
        // construction.
        this.content = content.clone();
    }

    public TreePath getPath() {
        return path;
    }

    public byte[] getContent() {
        return content.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MetaDataItem that = (MetaDataItem) o;
        return path.equals(that.path) && Arrays.equals(content, that.content);
    }

    @Override
    public int hashCode() {
        // Hashes the path and every content byte, matching equals; large contents cost a full pass
        // per call.
        return 31 * path.hashCode() + Arrays.hashCode(content);
    }

    @Override
    public String toString() {
        // Shows only the size, so the content never reaches the logs.
        return path + " (" + content.length + " bytes)";
    }
}
