/*
 * Holds the writers' metadata as a list fixed at construction; Win32VssConfig passes
 * VssTreeModel::new as the factory that builds it.
 */
package com.jalvelio.vss.model;

import com.jalvelio.vsstypes.VssWriterMetadata;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * The VSS writers of the machine with their components.
 */
public class VssTreeModel {

    private final List<VssWriterMetadata> writers;

    public VssTreeModel(List<VssWriterMetadata> writers) {
        // copyOf throws NullPointerException for a null list or element, and later changes to the
        // caller's list don't reach this one.
        this.writers = ImmutableList.copyOf(writers);
    }

    public List<VssWriterMetadata> getWriters() {
        return writers;
    }
}
