package com.jalvelio.vss;

import java.util.UUID;

/**
 * A VSS provider of the machine, which makes the shadow copies.
 */
public interface VssProvider {

    /**
     * The id that VssProviderModel.findById looks up.
     */
    UUID getId();

    String getName();
}
