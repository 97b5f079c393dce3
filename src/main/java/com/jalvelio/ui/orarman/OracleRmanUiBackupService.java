/*
 * Backs the Oracle RMAN part of the UI. It builds a root container tied to one shared selection
 * state model, and fills the tree level by level: servers come from a REST call, each server's
 * databases from another, and tablespaces from data the database already holds. It also forwards
 * include, exclude, remove, clear and forget actions to the selection or mutation service and
 * sorts the affected entries into succeeded and failed lists. getUiRoot must run before the tree
 * is used, because it installs the selection editor that the shared state model and every node
 * created by load read from.
 */
package com.jalvelio.ui.orarman;

import com.jalvelio.common.Pair;
import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.common.treepath.TreePathFactory;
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
import com.jalvelio.selection.SelectionIO;
import com.jalvelio.selection.basic.BasicLayeredSelectionModelEditor;
import com.jalvelio.ui.RestService;
import com.jalvelio.ui.filters.FiltersUiModel;
import com.jalvelio.ui.model.FullSystemBackupModel;
import com.jalvelio.ui.model.IncludeAllDefaultStrategy;
import com.jalvelio.ui.rest.UiMutationService;
import com.jalvelio.ui.rest.UiSelectionService;
import com.jalvelio.ui.settings.UiDefaultIncludeOracleSetting;
import com.jalvelio.ui.settings.UiSettings;
import com.jalvelio.ui.tt.TreeTableUiTableEntry;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.OptionalLong;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

@Component
class OracleRmanUiBackupService {

    private final RestService restService;
    private final TreePathFactory treePathFactory;

    /**
     * Path of the container node, created once; it is handed to the state model, the include-all
     * strategy and the container returned by getUiRoot.
     */
    private final TreePath rootPath;

    private final FullSystemBackupModel fullSystemBackupModel;
    private final OracleRmanUiImages images;

    /**
     * A single instance is shared by the container and every node built in the load methods, so
     * replacing its editor in getUiRoot affects them all.
     */
    private final OracleRmanUiSelectionStateModel stateModel;
    private final UiMutationService mutationService;
    private final UiSelectionService selectionService;

    private final UiSettings settings;
    private final UiDefaultIncludeOracleSetting uiDefaultIncludeOracleSetting;

    @Autowired
    public OracleRmanUiBackupService(RestService restService,
            TreePathFactory treePathFactory,
            FiltersUiModel filtersUiModel,
            FullSystemBackupModel fullSystemBackupModel,
            OracleRmanUiImages images,
            UiMutationService.Factory mutationServiceFactory,
            UiSelectionService.Factory selectionServiceFactory,
            UiSettings settings,
            UiDefaultIncludeOracleSetting uiDefaultIncludeOracleSetting) {

        this.restService = restService;
        this.treePathFactory = treePathFactory;
        rootPath = treePathFactory.create();

        this.fullSystemBackupModel = fullSystemBackupModel;
        this.images = images;
        this.settings = settings;
        this.uiDefaultIncludeOracleSetting = uiDefaultIncludeOracleSetting;

        // The include-all strategy receives shouldIncludeAll as a callback rather than a computed
        // value, so it can reflect the feature flag and setting at whatever time it evaluates
        // them.
        stateModel = new OracleRmanUiSelectionStateModel(
              filtersUiModel,
              rootPath,
              new IncludeAllDefaultStrategy(this::shouldIncludeAll, rootPath));
        // Each service is bound to its own endpoint prefix, so selection and mutation requests go
        // to separate paths.
        mutationService = mutationServiceFactory.create("oracle-rman/mutation");
        selectionService = selectionServiceFactory.create("oracle-rman/selection");
    }

    /**
     * Starts from a fresh editor, which stays empty when the model carries no saved selection. The
     * editor is then swapped into the shared state model before a new, editable (not read-only)
     * container is returned.
     */
    OracleRmanUiContainer getUiRoot(OracleRmanModel model) {
        BasicLayeredSelectionModelEditor editor = new BasicLayeredSelectionModelEditor();
        if (model.getSelectionModel() != null) {
            SelectionIO.load(model.getSelectionModel(), rootPath, editor);
        }
        stateModel.setEditor(editor);

        return new OracleRmanUiContainer(rootPath, stateModel, images, false);
    }

    /**
     * Either condition alone is enough: an included full-system backup feature, or the
     * default-include setting being on.
     */
    private boolean shouldIncludeAll() {
        return fullSystemBackupModel.isFeatureIncluded() ||
              uiDefaultIncludeOracleSetting.getValue(settings);
    }

    /**
     * Pairs each requested tree entry with its child table entries, choosing the loader through
     * the visitor. Results keep the stream's order. A CouldNotLoadChildrenException from a server
     * or container load escapes forEach, so the caller gets no partial list.
     */
    List<Pair<OracleRmanUiTreeEntry, List<OracleRmanUiTableEntry>>> load(Stream<? extends OracleRmanUiTreeEntry> entries) {
        List<Pair<OracleRmanUiTreeEntry, List<OracleRmanUiTableEntry>>> results = Lists.newArrayList();
        entries.forEach(entry -> entry.accept(new OracleRmanUiTreeEntryVisitor() {
            @Override
            public void visit(OracleRmanUiContainer container) {
                results.add(Pair.of(container, loadServers()));
            }

            @Override
            public void visit(OracleRmanUiServer node) {
                results.add(Pair.of(node, loadDatabases(node)));
            }

            @Override
            public void visit(OracleRmanUiDatabase node) {
                // No request is made here; children come from the tablespaces already held in the
                // database object.
                results.add(Pair.of(node, loadTablespaces(node.getPath(), node.getDatabase().getTableSpaces())));
            }

            @Override
            public void visit(OracleRmanUiTableSpace node) {
                // Tablespaces are leaves and always get an empty child list.
                results.add(Pair.of(node, Collections.emptyList()));
            }
        }));
        return results;
    }

    /**
     * Only configured servers become entries; discovered servers contribute their database lists
     * by matching host. For example, configured hosts A and B with only A discovered holding
     * database X give A the list [X] and B an empty list. Two discovered servers with the same
     * host make Collectors.toMap throw IllegalStateException.
     */
    private List<OracleRmanUiTableEntry> loadServers() {
        ResponseEntity<OracleRmanServerListTransferModel> responseEntity =
              restService.getForEntity("oracle-rman/servers", OracleRmanServerListTransferModel.class);
        OracleRmanServerListTransferModel model = responseEntity.getBody();
        // A status other than 200, or a missing body, falls through to the
        // CouldNotLoadChildrenException below.
        if (responseEntity.getStatusCode() == HttpStatus.OK && model != null) {
            List<OracleRmanUiTableEntry> result = Lists.newArrayList();
            Map<String, OracleRmanServer> discoveredServerMap =
                  model.getDiscoveredServers().stream()
                        .collect(Collectors.toMap(OracleRmanServer::getHost, Function.identity()));
            for (OracleRmanServer server : model.getConfiguredServers()) {
                List<OracleRmanServerListTransferModel.Database> discoveredDatabases =
                      Optional.ofNullable(discoveredServerMap.get(server.getHost()))
                            .map(OracleRmanServer::getDatabases)
                            .orElseGet(Collections::emptyList);
                result.add(new OracleRmanUiServer(
                      OptionalInt.empty(),
                      treePathFactory.create(server.getHost()),
                      stateModel,
                      images,
                      server,
                      discoveredDatabases));
            }
            // Sorting by path gives a display order that does not depend on the order of the
            // response.
            result.sort(Comparator.comparing(TreeTableUiTableEntry::getPath));
            return result;
        }
        throw new CouldNotLoadChildrenException();
    }

    /**
     * The server id from the node's path fills the {serverId} URI variable; failure handling
     * matches loadServers.
     */
    private List<OracleRmanUiTableEntry> loadDatabases(OracleRmanUiServer server) {
        ResponseEntity<OracleRmanDatabaseListTransferModel> responseEntity =
              restService.getForEntity("oracle-rman/servers/{serverId}/databases",
                    OracleRmanDatabaseListTransferModel.class,
                    getServerId(server.getPath()));
        OracleRmanDatabaseListTransferModel model = responseEntity.getBody();
        if (responseEntity.getStatusCode() == HttpStatus.OK && model != null) {
            List<OracleRmanUiTableEntry> result = Lists.newArrayList();
            for (OracleRmanDatabase database : model.getDatabases()) {
                result.add(new OracleRmanUiDatabase(
                      OptionalInt.empty(),
                      server.getPath().append(database.getName().orElseThrow(IllegalStateException::new)),
                      stateModel,
                      images,
                      server.getServer(),
                      database));
            }
            result.sort(Comparator.comparing(TreeTableUiTableEntry::getPath));
            return result;
        }
        throw new CouldNotLoadChildrenException();
    }

    /**
     * Returns the name of the path's first segment, which for server paths built in loadServers is
     * the host.
     */
    private String getServerId(TreePath path) {
        // TODO for now, this only works because the parent is a root path
        return path.getRoot().getName();
    }

    /**
     * Builds child entries under the given path without any request; an empty list yields an empty
     * result.
     */
    private List<OracleRmanUiTableEntry> loadTablespaces(TreePath path, List<OracleRmanTableSpace> tableSpaces) {
        List<OracleRmanUiTableEntry> result = Lists.newArrayList();
        for (OracleRmanTableSpace tableSpace : tableSpaces) {
            result.add(new OracleRmanUiTableSpace(
                  OptionalInt.empty(),
                  path.append(tableSpace.getName()),
                  stateModel,
                  images,
                  tableSpace));
        }
        result.sort(Comparator.comparing(TreeTableUiTableEntry::getPath));
        return result;
    }

    /**
     * include, exclude, remove and clear differ only in the action name passed to select, always
     * without a filter id.
     */
    void include(List<? extends OracleRmanUiTableEntry> entries,
          List<OracleRmanUiTableEntry> succeeded,
          List<OracleRmanUiTableEntry> failed) {

        select("include", entries, succeeded, failed);
    }

    void exclude(List<? extends OracleRmanUiTableEntry> entries,
          List<OracleRmanUiTableEntry> succeeded,
          List<OracleRmanUiTableEntry> failed) {

        select("exclude", entries, succeeded, failed);
    }

    void remove(List<? extends OracleRmanUiTableEntry> entries,
          List<OracleRmanUiTableEntry> succeeded,
          List<OracleRmanUiTableEntry> failed) {

        select("remove", entries, succeeded, failed);
    }

    void clear(List<? extends OracleRmanUiTableEntry> entries,
          List<OracleRmanUiTableEntry> succeeded,
          List<OracleRmanUiTableEntry> failed) {

        select("clear", entries, succeeded, failed);
    }

    /**
     * Unlike the four selection actions, forget goes through the mutation service.
     */
    public void forget(List<? extends OracleRmanUiTableEntry> entries,
          List<OracleRmanUiTableEntry> succeeded,
          List<OracleRmanUiTableEntry> failed) {
        mutate("forget", entries, succeeded, failed);
    }

    private void select(
          String action,
          List<? extends OracleRmanUiTableEntry> entries,
          List<OracleRmanUiTableEntry> succeeded,
          List<OracleRmanUiTableEntry> failed) {
        select(action, OptionalLong.empty(), entries, succeeded, failed);
    }

    private String[] getNodePath(OracleRmanUiNode node) {
        return node.getPath().toStringArray();
    }

    /**
     * Each entry is recorded under type "node" with its path and sent as a path string array.
     * Returned errors are rebuilt into an EntryId, moved from the map into failed, and whatever
     * remains counts as succeeded. Example: sending a, b and c with an error on b gives failed [b]
     * and succeeded a and c, in hash order. Errors matching no sent entry are ignored. Entries
     * sharing a path collapse into one map key and appear once in the output.
     */
    private void select(
          String action,
          OptionalLong filterId,
          List<? extends OracleRmanUiTableEntry> entries,
          List<OracleRmanUiTableEntry> succeeded,
          List<OracleRmanUiTableEntry> failed) {

        Map<EntryId, OracleRmanUiTableEntry> map = Maps.newHashMap();
        List<SelectionCommand.Entry> list = Lists.newArrayList();
        for (OracleRmanUiTableEntry entry : entries) {
            entry.accept((OracleRmanUiTableEntryVisitor.Node) node -> {
                map.put(new EntryId("node", node.getPath()), node);
                list.add(new SelectionCommand.Entry("node", getNodePath(node)));
            });
        }
        SelectionCommandResult result = selectionService.select(action, filterId, list);
        for (SelectionCommandResult.Entry entry : result.getErrors()) {
            EntryId id = new EntryId(entry.getEntry().getType(), treePathFactory.create(entry.getEntry().getPath()));

            // remove ensures an entry is reported at most once, even if several errors name it.
            Optional.ofNullable(map.remove(id)).ifPresent(failed::add);
        }

        succeeded.addAll(map.values());
    }

    /**
     * Same bookkeeping as select, but the request goes through the mutation service and carries no
     * filter id.
     */
    private void mutate(
          String action,
          List<? extends OracleRmanUiTableEntry> entries,
          List<OracleRmanUiTableEntry> succeeded,
          List<OracleRmanUiTableEntry> failed) {

        Map<EntryId, OracleRmanUiTableEntry> map = Maps.newHashMap();
        List<MutationCommand.Entry> list = Lists.newArrayList();
        for (OracleRmanUiTableEntry entry : entries) {
            entry.accept((OracleRmanUiTableEntryVisitor.Node) node -> {
                map.put(new EntryId("node", node.getPath()), node);
                list.add(new MutationCommand.Entry("node", getNodePath(node)));
            });
        }
        MutationCommandResult result = mutationService.mutate(action, list);
        for (MutationCommandResult.Entry entry : result.getErrors()) {
            EntryId id = new EntryId(entry.getEntry().getType(), treePathFactory.create(entry.getEntry().getPath()));
            Optional.ofNullable(map.remove(id)).ifPresent(failed::add);
        }

        succeeded.addAll(map.values());
    }

    public void loadSelectionModel() {
        // TODO incrementally load the selected server and database models.
    }

    private String[] getContainerPath(OracleRmanUiContainer container) {
        return container.getPath().toStringArray();
    }

    /**
     * These container actions send the container's own path directly and report no succeeded or
     * failed entries.
     */
    public void include(OracleRmanUiContainer container) {
        selectionService.includeNode(getContainerPath(container));
    }

    public void remove(OracleRmanUiContainer container) {
        selectionService.removeNode(getContainerPath(container));
    }

    public void clear(OracleRmanUiContainer container) {
        selectionService.clearNode(getContainerPath(container));
    }

    void resetStateModel() {
        stateModel.reset();
    }

    /**
     * Key matching entries sent to a service with entries reported back in errors, which are
     * rebuilt from strings through the path factory. Equality needs both type and path to be
     * equal, and hashCode combines the same two fields with the usual 31 multiplier so it stays
     * consistent with equals.
     */
    private static class EntryId {
        private final String type;
        private final TreePath path;

        EntryId(String type, TreePath path) {
            this.type = type;
            this.path = path;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            EntryId entryId = (EntryId) o;

            if (!type.equals(entryId.type)) return false;
            return path.equals(entryId.path);
        }

        @Override
        public int hashCode() {
            int result = type.hashCode();
            result = 31 * result + path.hashCode();
            return result;
        }
    }
}
