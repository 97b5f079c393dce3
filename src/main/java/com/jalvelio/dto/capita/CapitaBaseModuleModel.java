package com.jalvelio.dto.capita;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

/**
 * What was found of one module on this machine: the servers its install names.
 */
public class CapitaBaseModuleModel {

    private final Set<CapitaBaseServerModel> servers;

    @JsonCreator
    public CapitaBaseModuleModel(@JsonProperty("servers") Set<CapitaBaseServerModel> servers) {
        // A missing servers property gives an empty set; the copy is immutable, and a null element
        // makes it throw.
        this.servers = servers == null ? ImmutableSet.of() : ImmutableSet.copyOf(servers);
    }

    public Set<CapitaBaseServerModel> getServers() {
        return servers;
    }
}
