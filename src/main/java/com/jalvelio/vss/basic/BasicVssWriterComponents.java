/*
 * Pairs one writer instance id with its components in a backup. getComponents hands out the
 * ImmutableList itself, so callers can read it, but any attempt to change it throws.
 */
package com.jalvelio.vss.basic;

import com.jalvelio.vss.VssWriterComponent;
import com.jalvelio.vss.VssWriterComponents;
import com.jalvelio.vsstypes.VssWriterId;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * The components of one writer instance in a backup, copied out of VSS.
 */
public class BasicVssWriterComponents implements VssWriterComponents {

    private final VssWriterId writerId;
    private final ImmutableList<VssWriterComponent> components;

    /**
     * The list is kept as passed; no copy is made, because an ImmutableList cannot change.
     */
    public BasicVssWriterComponents(VssWriterId writerId, ImmutableList<VssWriterComponent> components) {
        this.writerId = writerId;
        this.components = components;
    }

    @Override
    public VssWriterId getWriterId() {
        return writerId;
    }

    @Override
    public List<VssWriterComponent> getComponents() {
        return components;
    }
}
