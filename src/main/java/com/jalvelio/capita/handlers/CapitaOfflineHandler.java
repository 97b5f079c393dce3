package com.jalvelio.capita.handlers;

import com.jalvelio.common.request.Response;
import com.jalvelio.dto.capita.CapitaBaseDatabaseModel;
import com.jalvelio.dto.capita.CapitaBaseModuleModel;
import com.jalvelio.dto.capita.CapitaBaseServerModel;
import com.jalvelio.dto.capita.CapitaDatabaseRequestServerModel;
import com.jalvelio.dto.capita.CapitaModel;
import com.jalvelio.dto.capita.CapitaModule;
import com.jalvelio.dto.capita.CapitaUserDatabaseModel;
import com.jalvelio.dto.capita.CapitaUserModuleModel;
import com.jalvelio.dto.capita.CapitaUserServerModel;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Marks what the user selected but this machine no longer offers as offline.
 */
public class CapitaOfflineHandler {

    /**
     * The databases of the server: those listed on it, then those the user selected on it that
     * the list lacks, marked offline.
     */
    public Response detectCustomDatabases(CapitaModel model, CapitaModule module, Set<CapitaBaseDatabaseModel> databases,
                                          CapitaDatabaseRequestServerModel server) {
        // Names, not ids, decide whether a database the user selected is still listed.
        Set<String> listed = databases.stream().map(CapitaBaseDatabaseModel::getName).collect(Collectors.toSet());
        // Listed databases are sorted by name and never marked offline, whether or not the user
        // selected them.
        Stream<CapitaUserDatabaseModel> online = databases.stream()
                .sorted(Comparator.comparing(CapitaBaseDatabaseModel::getName))
                .map(database -> new CapitaUserDatabaseModel(database.getId(), database.getName(), false));
        // A module or server without user settings adds no offline databases.
        Stream<CapitaUserDatabaseModel> offline = Optional.ofNullable(model.getUser().get(module))
                .flatMap(user -> CapitaUtils.getUserServerModel(user.getServers(), server.getId()))
                .map(CapitaUserServerModel::getDatabases).orElse(Collections.emptyList()).stream()
                .filter(database -> !listed.contains(database.getName()))
                .map(database -> new CapitaUserDatabaseModel(database.getId(), database.getName(), true));
        // Online databases come first, then the offline ones in the order of the user's list.
        return new Response.Success(Stream.concat(online, offline).collect(Collectors.toList()));
    }

    /**
     * The module's found servers become the discovered ones. A found server that a user server
     * still refers to stays, so that the user server keeps its name, and the databases selected
     * on it are marked offline while it is not found.
     */
    public CapitaModel detectOffline(CapitaModel model, CapitaModule module, Optional<CapitaBaseModuleModel> discovered) {
        // An empty discovery means nothing is found, so every nameless user server of the module
        // turns offline.
        Set<CapitaBaseServerModel> found = discovered.map(CapitaBaseModuleModel::getServers).orElse(Collections.emptySet());
        Set<UUID> foundIds = found.stream().map(CapitaBaseServerModel::getId).collect(Collectors.toSet());
        Optional<CapitaUserModuleModel> user = Optional.ofNullable(model.getUser().get(module));
        // The user servers that take their name from a found server that is not found now.
        Set<UUID> offlineIds = user.map(CapitaUserModuleModel::getServers).orElse(Collections.emptySet()).stream()
                .filter(server -> !server.getServer().isPresent())
                .map(CapitaUserServerModel::getId)
                .filter(id -> !foundIds.contains(id))
                .collect(Collectors.toSet());
        // Found servers go first. A stale server is kept only when its id is not found, so it
        // never duplicates a found id.
        Set<CapitaBaseServerModel> servers = new LinkedHashSet<>(found);
        Optional.ofNullable(model.getBase().get(module)).map(CapitaBaseModuleModel::getServers).orElse(Collections.emptySet())
                .stream()
                .filter(server -> offlineIds.contains(server.getId()))
                .forEach(servers::add);
        CapitaModel.Builder builder = CapitaModel.builder(model)
                .base(module, servers.isEmpty() ? null : new CapitaBaseModuleModel(servers));
        user.ifPresent(userModule -> builder.user(module, CapitaUtils.mapServers(userModule, server -> {
            // The flag is worked out afresh for every database. A server found again therefore has
            // its databases set back online, and a user server with its own name never has them
            // marked offline.
            boolean offline = offlineIds.contains(server.getId());
            List<CapitaUserDatabaseModel> databases = server.getDatabases().stream()
                    .map(database -> new CapitaUserDatabaseModel(database.getId(), database.getName(), offline))
                    .collect(Collectors.toList());
            return server.withDatabases(databases);
        })));
        return builder.build();
    }
}
