/*
 * Turns each module that CapitaModuleFinder reports as installed into a found-module entry holding
 * exactly one server with exactly one database; modules that are not installed get no entry.
 */
package com.jalvelio.capita.services;

import com.jalvelio.capita.handlers.CapitaModuleFinder;
import com.jalvelio.common.issue.IssueHandler;
import com.jalvelio.common.request.Response;
import com.jalvelio.dto.capita.CapitaBaseDatabaseModel;
import com.jalvelio.dto.capita.CapitaBaseModuleModel;
import com.jalvelio.dto.capita.CapitaBaseServerModel;
import com.jalvelio.dto.capita.CapitaModel;
import com.jalvelio.dto.capita.CapitaModule;
import com.jalvelio.dto.capita.CapitaTask;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Builds what is found of each module on this machine from its install. The ids of the found
 * servers and databases follow from their names, so they stay the same from one look to the next.
 */
public class CapitaDiscoveryService {

    private final CapitaModuleFinder capitaModuleFinder;

    public CapitaDiscoveryService(CapitaModuleFinder capitaModuleFinder) {
        this.capitaModuleFinder = capitaModuleFinder;
    }

    public Map<CapitaModule, CapitaBaseModuleModel> buildModel(CapitaModel model, IssueHandler issueHandler,
                                                               Map<CapitaTask, Response> tasks, Instant date) {
        Map<CapitaModule, CapitaBaseModuleModel> modules = new EnumMap<>(CapitaModule.class);
        capitaModuleFinder.findInstalledModules(model, issueHandler).forEach((module, installation) -> {
            String server = installation.getServer();
            String database = installation.getDatabase();
            // The database id includes the server name, so the same database name on two servers
            // gets two different ids.
            CapitaBaseDatabaseModel databaseModel = new CapitaBaseDatabaseModel(id(module, server, database), database);
            modules.put(module, new CapitaBaseModuleModel(Collections.singleton(
                    new CapitaBaseServerModel(id(module, server), server, Collections.singletonList(databaseModel)))));
        });
        return modules;
    }

    private static UUID id(CapitaModule module, String... names) {
        // Builds a name-based UUID from the joined, upper-cased text. Example: server sql1\inst
        // and database Main follow the module's string form, joined by backslashes, ending in
        // \SQL1\INST\MAIN. Any casing of those names therefore gives the same id, in line with the
        // case-insensitive ServerName.
        return UUID.nameUUIDFromBytes((module + "\\" + String.join("\\", names)).toUpperCase(Locale.ROOT)
                .getBytes(StandardCharsets.UTF_8));
    }
}
