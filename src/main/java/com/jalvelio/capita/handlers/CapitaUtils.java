/*
 * Static helpers over the model's per-module maps: finding a server by id, resolving a user
 * server's name through the matching found server, and rebuilding a user module with changed
 * servers.
 */
package com.jalvelio.capita.handlers;

import com.jalvelio.capita.InvalidCapitaModelConfigurationException;
import com.jalvelio.dto.capita.CapitaBaseModuleModel;
import com.jalvelio.dto.capita.CapitaBaseServerModel;
import com.jalvelio.dto.capita.CapitaModel;
import com.jalvelio.dto.capita.CapitaModule;
import com.jalvelio.dto.capita.CapitaUserModuleModel;
import com.jalvelio.dto.capita.CapitaUserServerModel;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

/**
 * Lookups in the Capita model.
 */
public final class CapitaUtils {

    private CapitaUtils() {
    }

    public static Optional<CapitaBaseServerModel> getBaseServerModel(Set<CapitaBaseServerModel> servers, UUID serverId) {
        // Matches on id only; the first match in the set's iteration order wins, and an empty set
        // or unknown id gives an empty result.
        return servers.stream().filter(server -> server.getId().equals(serverId)).findFirst();
    }

    public static Optional<CapitaUserServerModel> getUserServerModel(Set<CapitaUserServerModel> servers, UUID serverId) {
        return servers.stream().filter(server -> server.getId().equals(serverId)).findFirst();
    }

    /**
     * The user server's own name, else the name of the found server with the same id.
     *
     * @throws InvalidCapitaModelConfigurationException when neither exists
     */
    public static String getServerName(CapitaUserServerModel server, CapitaModule module, CapitaModel model) {
        // orElseGet keeps the lookup lazy, so a server with its own name never needs a found one.
        // Example: an unnamed user server with id X takes the name of found server X; if the
        // module has no base entry or no X there, it throws.
        return server.getServer().orElseGet(() -> Optional.ofNullable(model.getBase().get(module))
                .map(CapitaBaseModuleModel::getServers)
                .flatMap(servers -> getBaseServerModel(servers, server.getId()))
                .map(CapitaBaseServerModel::getServer)
                .orElseThrow(() -> new InvalidCapitaModelConfigurationException(
                        "No server name for " + server.getId() + " of " + module.getLogMsg())));
    }

    /**
     * The module with each of its servers changed by the operator.
     */
    public static CapitaUserModuleModel mapServers(CapitaUserModuleModel module, UnaryOperator<CapitaUserServerModel> operator) {
        // Only servers and directories are set on the new builder, and the servers come out as a
        // list in the order the source set iterates.
        return CapitaUserModuleModel.builder()
                .servers(module.getServers().stream().map(operator).collect(Collectors.toList()))
                .directories(module.getDirectories())
                .build();
    }
}
