package com.jalvelio.common;

import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.index.IndexEntry;
import com.jalvelio.indexio.IndexHeader;
import com.google.common.base.Function;

import java.util.Optional;

/**
 * Create a customizer objects for modifying index behavior on import and export.
 */
public interface IndexCustomizer {

    /**
     * If present, this header customizer will be used to set extra data on the index.
     */
    Optional<IndexHeaderCustomizer> createIndexHeaderCustomizer(
            TreePath treePath,
            Optional<IndexHeader> sibling);

    /**
     * If present, this rewrite function will be used on every Index entry as it is read and written.
     */
    Optional<Function<IndexEntry, IndexEntry>> createRewriteFunction(
            IndexHeader sibling);

}
