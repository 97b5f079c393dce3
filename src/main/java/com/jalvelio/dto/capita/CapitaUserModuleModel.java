/*
 * Holds one module's user settings as immutable collections. The constructor is reached from JSON
 * or through the Builder, and it turns a null servers or directories argument into an empty set or
 * map. Any other argument is copied into an immutable collection, so readers never see null and
 * later changes to the caller's collection do not show through.
 */
package com.jalvelio.dto.capita;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * One module as the user set it: its servers and, for SIMS, its folders.
 */
public class CapitaUserModuleModel {

    private final Set<CapitaUserServerModel> servers;
    private final Map<CapitaDirectoryId, CapitaUserDirectoryModel> directories;

    @JsonCreator
    CapitaUserModuleModel(@JsonProperty("servers") Collection<CapitaUserServerModel> servers,
                          @JsonProperty("directories") Map<CapitaDirectoryId, CapitaUserDirectoryModel> directories) {
        // ImmutableSet.copyOf keeps one of any elements that are equal to each other and throws
        // NullPointerException on a null element; CapitaUserServerModel does not override equals,
        // so only the same instance given twice collapses.
        this.servers = servers == null ? ImmutableSet.of() : ImmutableSet.copyOf(servers);
        // ImmutableMap.copyOf throws NullPointerException if any key or value is null, so a
        // directories map with a null entry fails construction.
        this.directories = directories == null ? ImmutableMap.of() : ImmutableMap.copyOf(directories);
    }

    public static Builder builder() {
        return new Builder();
    }

    public Set<CapitaUserServerModel> getServers() {
        return servers;
    }

    public Map<CapitaDirectoryId, CapitaUserDirectoryModel> getDirectories() {
        return directories;
    }

    public static class Builder {
        private Collection<CapitaUserServerModel> servers;
        private Map<CapitaDirectoryId, CapitaUserDirectoryModel> directories;

        public Builder servers(Collection<CapitaUserServerModel> servers) {
            this.servers = servers;
            return this;
        }

        public Builder directories(Map<CapitaDirectoryId, CapitaUserDirectoryModel> directories) {
            this.directories = directories;
            return this;
        }

        /**
         * A Builder field left unset stays null, and the constructor maps it to an empty
         * collection; for example, builder().build() gives no servers and no directories.
         */
        public CapitaUserModuleModel build() {
            return new CapitaUserModuleModel(servers, directories);
        }
    }
}
