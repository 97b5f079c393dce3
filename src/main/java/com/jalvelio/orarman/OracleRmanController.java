/*
 * Maps REST calls under "oracle-rman" onto OracleRmanService and turns the settings objects it
 * returns into transfer models. Server lists combine configured servers, whose user names are
 * looked up through the credentials manager, with discovered servers, which carry their own user
 * names. Database adds and edits pass the body's fields to the service and answer with the
 * database it returns. Selection and mutation calls resolve the action, run it on each entry, and
 * collect the failed entries rather than failing the request; an unknown action answers 404 before
 * any entry is touched.
 */
package com.jalvelio.orarman;

import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.common.treepath.TreePathFactory;
import com.jalvelio.credentials.CredentialsManager;
import com.jalvelio.dto.credentials.CredentialsModel;
import com.jalvelio.dto.model.MutationCommand;
import com.jalvelio.dto.model.MutationCommandResult;
import com.jalvelio.dto.orarman.OracleRmanDatabase;
import com.jalvelio.dto.orarman.OracleRmanDatabaseListTransferModel;
import com.jalvelio.dto.orarman.OracleRmanModel;
import com.jalvelio.dto.orarman.OracleRmanServer;
import com.jalvelio.dto.orarman.OracleRmanServerListTransferModel;
import com.jalvelio.dto.orarman.OracleRmanTableSpace;
import com.jalvelio.dto.selection.SelectionCommand;
import com.jalvelio.dto.selection.SelectionCommandResult;
import com.jalvelio.orarman.settings.OracleRmanDiscoveredServer;
import com.jalvelio.orarman.settings.OracleRmanOnDiskSettings;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

/**
 * The UI's calls to the Oracle RMAN feature. The service's exceptions answer with the statuses
 * they are annotated with; the selection and mutation calls answer 200 with the entries that
 * failed.
 */
@RestController
@RequestMapping("oracle-rman")
public class OracleRmanController {

    private static final Logger LOGGER = LoggerFactory.getLogger(OracleRmanController.class);

    /**
     * The only entry type that selection and mutation act on; entries of any other type are
     * answered as failed.
     */
    private static final String NODE = "node";

    private final OracleRmanService service;
    /**
     * Used only to look up the user names of configured databases.
     */
    private final CredentialsManager credentialsManager;
    /**
     * Turns the string segments of a request entry into the tree path the service takes.
     */
    private final TreePathFactory treePathFactory;

    @Autowired
    public OracleRmanController(OracleRmanService service, CredentialsManager credentialsManager,
                                TreePathFactory treePathFactory) {
        this.service = service;
        this.credentialsManager = credentialsManager;
        this.treePathFactory = treePathFactory;
    }

    /**
     * The feature's selection for the UI's panel; 404 when Oracle is not installed and nothing is
     * selected.
     */
    @GetMapping("model")
    public ResponseEntity<OracleRmanModel> getModel() {
        // An empty result answers 404, a present one 200 with the model.
        return ResponseEntity.of(service.getTransferModel());
    }

    @GetMapping("servers")
    public OracleRmanServerListTransferModel getServers() {
        // Configured databases are answered without their names, with the user name read from
        // their stored credentials.
        List<OracleRmanServer> configured = service.getConfiguredServers().stream()
                .map(server -> new OracleRmanServer(server.getHost(), server.getDatabases().stream()
                        .map(database -> new OracleRmanServerListTransferModel.Database(
                                username(database), database.getConnectionType(), database.getConnectionName(),
                                database.getOracleHome(), database.getOutputPath(), database.getPort()))
                        .collect(Collectors.toList())))
                .collect(Collectors.toList());
        // Discovered databases hold their user name themselves, so no credentials lookup is made.
        List<OracleRmanServer> discovered = service.getDiscoveredServers().stream()
                .map(server -> new OracleRmanServer(server.getHost(), server.getDatabases().stream()
                        .map(OracleRmanController::toTransferModel)
                        .collect(Collectors.toList())))
                .collect(Collectors.toList());
        return new OracleRmanServerListTransferModel(configured, discovered);
    }

    /**
     * The databases of the server, each queried on its server first.
     */
    @GetMapping("servers/{serverId}/databases")
    public OracleRmanDatabaseListTransferModel getDatabases(@PathVariable String serverId) {
        // Goes through the instance toTransferModel, so each database carries the user name of its
        // stored credentials and its table spaces.
        return new OracleRmanDatabaseListTransferModel(service.getDatabases(serverId).stream()
                .map(this::toTransferModel)
                .collect(Collectors.toList()));
    }

    /**
     * Adds the database of the body to the server, which is added to the settings when missing.
     */
    @PostMapping("servers/{serverId}/databases")
    public OracleRmanDatabase addDatabase(@PathVariable String serverId, @RequestBody OracleRmanDatabase database)
            throws IOException, SQLException {
        // The answer is built from the database the service returns, not from the body;
        // IOException and SQLException are left to the framework.
        return toTransferModel(service.addDatabase(serverId, database.getUsername(), database.getPassword(),
                database.getConnectionType(), database.getConnectionName(), database.getOracleHome(),
                database.getOutputPath(), database.getPort()));
    }

    /**
     * Replaces the connection details of the database named databaseId; an absent password keeps
     * the stored one.
     */
    @PutMapping("servers/{serverId}/databases/{databaseId}")
    public OracleRmanDatabase editDatabase(@PathVariable String serverId, @PathVariable String databaseId,
                                           @RequestBody OracleRmanDatabase database)
            throws IOException, SQLException {
        // The service receives both path ids and every field of the body, password included.
        return toTransferModel(service.editDatabase(serverId, databaseId, database.getUsername(),
                database.getPassword(), database.getConnectionType(), database.getConnectionName(),
                database.getOracleHome(), database.getOutputPath(), database.getPort()));
    }

    /**
     * Applies the action (include, exclude, remove or clear) to each node of the body.
     */
    @PostMapping("selection/{action}")
    public SelectionCommandResult select(@PathVariable String action, @RequestBody SelectionCommand command) {
        // Resolved once before the loop, so an unknown action throws 404 without applying
        // anything.
        NodeAction nodeAction = selectionAction(action, command.getFilterId());
        List<SelectionCommandResult.Entry> errors = new ArrayList<>();
        // Entries are applied one at a time and independently; a failure on one does not stop the
        // rest.
        for (SelectionCommand.Entry entry : command.getEntries()) {
            if (!apply(action, entry.getType(), entry.getPath(), nodeAction)) {
                errors.add(new SelectionCommandResult.Entry(entry));
            }
        }
        return new SelectionCommandResult(errors);
    }

    /**
     * Include, exclude and remove receive the filter id; clear receives only the path.
     */
    private NodeAction selectionAction(String action, OptionalLong filterId) {
        switch (action) {
            case "include":
                return path -> service.includeNode(path, filterId);
            case "exclude":
                return path -> service.excludeNode(path, filterId);
            case "remove":
                return path -> service.removeNode(path, filterId);
            case "clear":
                return service::clearNode;
            default:
                throw new ResponseStatusException(HttpStatus.NOT_FOUND);
        }
    }

    /**
     * Applies the action (forget) to each node of the body.
     */
    @PostMapping("mutation/{action}")
    public MutationCommandResult mutate(@PathVariable String action, @RequestBody MutationCommand command) {
        // Only "forget" is a known mutation.
        if (!"forget".equals(action)) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND);
        }
        List<MutationCommandResult.Entry> errors = new ArrayList<>();
        for (MutationCommand.Entry entry : command.getEntries()) {
            if (!apply(action, entry.getType(), entry.getPath(), service::forgetNode)) {
                errors.add(new MutationCommandResult.Entry(entry));
            }
        }
        return new MutationCommandResult(errors);
    }

    /**
     * Lets selection and mutation share apply; only IOException is declared, which is why apply
     * catches just that and runtime exceptions.
     */
    private interface NodeAction {
        void apply(TreePath path) throws IOException;
    }

    /**
     * False when the entry is not a node or the action failed on it.
     */
    private boolean apply(String action, String type, String[] path, NodeAction nodeAction) {
        // Non-node entries fail without the action being called.
        if (!NODE.equals(type)) {
            return false;
        }
        try {
            nodeAction.apply(treePathFactory.create(path));
            return true;
        } catch (IOException | RuntimeException ex) {
            // Logs the path joined with slashes, so ["db", "users"] is shown as "db/users", and
            // reports the entry as failed.
            LOGGER.warn("Oracle RMAN {} failed on {}", action, String.join("/", path), ex);
            return false;
        }
    }

    /**
     * An instance method because the user name needs the credentials manager; the name is always
     * present, no password is read from the settings object, and table spaces are copied field by
     * field.
     */
    private OracleRmanDatabase toTransferModel(OracleRmanOnDiskSettings.Database database) {
        return new OracleRmanDatabase(Optional.of(database.getName()), username(database), Optional.empty(),
                database.getConnectionType(), database.getConnectionName(), database.getOracleHome(),
                database.getOutputPath(), database.getPort(), database.getError(),
                database.getTableSpaces().stream()
                        .map(tableSpace -> new OracleRmanTableSpace(tableSpace.getName(), tableSpace.getStatus(),
                                tableSpace.getContents(), tableSpace.getAllocType(), tableSpace.isLogging()))
                        .collect(Collectors.toList()));
    }

    /**
     * Static because discovered databases carry their own user name.
     */
    private static OracleRmanServerListTransferModel.Database toTransferModel(OracleRmanDiscoveredServer.Database database) {
        return new OracleRmanServerListTransferModel.Database(database.getUsername(), database.getConnectionType(),
                database.getConnectionName(), database.getOracleHome(), database.getOutputPath(), database.getPort());
    }

    /**
     * The user name of the database's stored credentials; null when there are none.
     */
    private String username(OracleRmanOnDiskSettings.Database database) {
        // Null when the database has no stored credentials.
        return credentialsManager.getCredentialModel(database.getCredentialsId())
                .map(CredentialsModel::getUsername)
                .orElse(null);
    }
}
