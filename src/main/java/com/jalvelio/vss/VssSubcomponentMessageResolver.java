package com.jalvelio.vss;

import java.util.Optional;

/**
 * Gives the message logged for a subcomponent of a component, or empty when this resolver has none
 * for it.
 */
@FunctionalInterface
public interface VssSubcomponentMessageResolver {

    /**
     * The subcomponent comes first and its parent component second.
     */
    Optional<String> resolve(VssWriterComponentId subcomponentId, VssWriterComponentId componentId);
}
