package com.jalvelio.capita.handlers;

import com.jalvelio.common.StringResource;
import com.jalvelio.common.issue.Issue;
import com.jalvelio.common.issue.IssueHandler;
import com.jalvelio.dto.capita.CapitaModel;
import com.jalvelio.dto.capita.CapitaModule;
import com.jalvelio.dto.capita.CapitaUserModuleModel;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.jalvelio.capita.handlers.CapitaInfo.*;

/**
 * Finds the modules installed on this machine through their settings files, and the modules the
 * user enabled. SIMS.ini, in the model's folder (by default the Windows folder), names the SIMS
 * server and database and the SIMS .net folder; connect.ini there names the finance folder, whose
 * FMSConnect.ini names the FMS server and database. A folder named in a file is taken relative to
 * that file's folder, so an absolute one stands as it is.
 */
public class CapitaModuleFinder {

    private static final Logger LOGGER = LoggerFactory.getLogger(CapitaModuleFinder.class);

    private final StringResource strRes;

    public CapitaModuleFinder(StringResource strRes) {
        this.strRes = strRes;
    }

    /**
     * The model when a module is installed here or enabled in it; empty when none is.
     */
    public Optional<CapitaModel> anyModulePresent(CapitaModel model) {
        // A silent issue handler is used, so unreadable ini files are not reported from this
        // check.
        if (findInstalledModules(model, IssueHandler.empty()).isEmpty() && findEnabledModules(model).isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(model);
    }

    /**
     * A module is enabled when the user selected a database on one of its servers, or one of its
     * folders.
     */
    public Set<CapitaModule> findEnabledModules(CapitaModel model) {
        Set<CapitaModule> enabled = EnumSet.noneOf(CapitaModule.class);
        for (Map.Entry<CapitaModule, CapitaUserModuleModel> entry : model.getUser().entrySet()) {
            CapitaUserModuleModel module = entry.getValue();
            // A server with an empty database list does not enable the module. Any selected folder
            // does, even with no servers.
            if (module.getServers().stream().anyMatch(server -> !server.getDatabases().isEmpty())
                    || module.getDirectories().values().stream().anyMatch(directory -> directory.isSelected())) {
                enabled.add(entry.getKey());
            }
        }
        return enabled;
    }

    /**
     * The server and database each installed module names; a file that cannot be read is
     * reported to the issue handler and taken as missing.
     */
    public Map<CapitaModule, Installation> findInstalledModules(CapitaModel model, IssueHandler issueHandler) {
        Map<CapitaModule, Installation> installed = new EnumMap<>(CapitaModule.class);
        SIMSIniParser parser = new SIMSIniParser();
        // A path set in the model overrides SystemRoot as the folder that holds SIMS.ini.
        Path simsIni = Paths.get(model.getPath().orElseGet(CapitaModuleFinder::windowsDirectory)).resolve(SIMS_FILENAME);
        // Without SIMS.ini nothing is found, because FMS is reached only through files that
        // SIMS.ini names.
        if (!load(parser, simsIni, issueHandler)) {
            return installed;
        }
        // SIMS counts as installed only when SIMS.ini has both the server and the database key. It
        // must be read now, because the next load replaces the parser's keys.
        installation(parser.getServerName(), parser.getDatabaseName())
                .ifPresent(sims -> installed.put(CapitaModule.SIMS, sims));
        // resolveSibling puts a relative folder beside SIMS.ini. An absolute folder replaces the
        // path.
        Optional<Path> connectIni = parser.getSIMS_DotNetDirectory()
                .map(dir -> simsIni.resolveSibling(dir).resolve(SIMS_CONNECT_FILENAME));
        // The same parser is reused. After this load it holds only connect.ini's keys.
        if (!connectIni.isPresent() || !load(parser, connectIni.get(), issueHandler)) {
            return installed;
        }
        // FinanceDirectory is read from connect.ini, the file loaded last. It is taken relative to
        // connect.ini's folder.
        Optional<Path> fmsIni = parser.getFMS_ConnectDirectory()
                .map(dir -> connectIni.get().resolveSibling(dir).resolve(FMS_CONNECT_FILENAME));
        if (fmsIni.isPresent() && load(parser, fmsIni.get(), issueHandler)) {
            // The FMS keys come from FMSConnect.ini, the file loaded last. Both must be present
            // for FMS to count.
            installation(parser.getProperty(FMS_SERVER_NAME_KEY), parser.getProperty(FMS_DB_NAME_KEY))
                    .ifPresent(fms -> installed.put(CapitaModule.FMS, fms));
        }
        return installed;
    }

    private boolean load(SIMSIniParser parser, Path file, IssueHandler issueHandler) {
        // A missing path, or a folder, counts as absent and reports no issue.
        if (!Files.isRegularFile(file)) {
            return false;
        }
        try {
            parser.load(file.toFile());
            return true;
        } catch (IOException e) {
            // A read error is reported, not thrown. The search stops at this file and keeps what
            // it already found.
            Issue.error("capita.ini.failed.read.0", file.toString()).log(issueHandler, strRes, LOGGER, e);
            return false;
        }
    }

    private static Optional<Installation> installation(Optional<String> server, Optional<String> database) {
        // Empty unless both the server and the database are present.
        return server.flatMap(s -> database.map(d -> new Installation(s, d)));
    }

    private static String windowsDirectory() {
        // Used when SystemRoot is not set in the environment.
        return Optional.ofNullable(System.getenv("SystemRoot")).orElse("C:\\Windows");
    }

    /**
     * The SQL Server and database an installed module uses.
     */
    public static final class Installation {

        private final String server;
        private final String database;

        Installation(String server, String database) {
            this.server = server;
            this.database = database;
        }

        public String getServer() {
            return server;
        }

        public String getDatabase() {
            return database;
        }
    }
}
