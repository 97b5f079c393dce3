/*
 * Read access to metadata entries keyed by tree path: list the paths, read one entry's bytes, or
 * get all entries as a map. EMPTY is a shared instance with no entries.
 */
package com.jalvelio.common.meta;

import com.jalvelio.common.treepath.TreePath;
import com.google.common.base.Joiner;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

public interface MetaInput {

    Set<TreePath> listMeta() throws IOException;

    byte[] readMeta(TreePath path) throws IOException;

    Map<TreePath, byte[]> getMetaDataMap() throws IOException;

    MetaInput EMPTY = new MetaInput() {
        @Override
        public Set<TreePath> listMeta() throws IOException {
            return Collections.emptySet();
        }

        @Override
        public byte[] readMeta(TreePath path) throws IOException {
            // The empty input lists no paths, so every read fails; the message renders the path
            // using the platform file separator.
            throw new IllegalStateException("empty meta, no data for " + path.getFullPath(Joiner.on(File.separatorChar)));
        }

        @Override
        public Map<TreePath, byte[]> getMetaDataMap() throws IOException {
            return Collections.emptyMap();
        }
    };
}
