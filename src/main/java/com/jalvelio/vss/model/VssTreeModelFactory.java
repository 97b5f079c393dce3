package com.jalvelio.vss.model;

import com.jalvelio.vsstypes.VssWriterMetadata;

import java.util.List;

/**
 * Builds the writer model from the metadata of the writers.
 */
@FunctionalInterface
public interface VssTreeModelFactory {

    /**
     * VssTreeModel::new matches this signature, so it can serve as the factory.
     */
    VssTreeModel create(List<VssWriterMetadata> writers);
}
