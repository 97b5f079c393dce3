package com.jalvelio.vss;

import java.util.Optional;

/**
 * Gives the message logged for a component, or empty when this resolver has none for it.
 */
@FunctionalInterface
public interface VssComponentMessageResolver {

    /**
     * Empty means nothing is logged for the component.
     */
    Optional<String> resolve(VssWriterComponentId componentId);
}
