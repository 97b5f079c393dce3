package com.jalvelio.vss;

import com.jalvelio.vsstypes.VssWriterId;

import java.util.List;

/**
 * The components of one writer instance as recorded in a backup.
 */
public interface VssWriterComponents {

    VssWriterId getWriterId();

    /**
     * The components of the writer instance with this id.
     */
    List<VssWriterComponent> getComponents();
}
