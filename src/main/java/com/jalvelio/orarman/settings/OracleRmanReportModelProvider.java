/*
 * Reads the Oracle RMAN settings file in a given directory and turns its stored selection into a
 * report model of included, excluded and unselected servers, databases and tablespaces.
 * createRmanReportModel loads the file and builds the selection model through SettingsHelper.
 * generateSelectionReportModel then splits the net selection paths by depth, resolves each path
 * against the on-disk server list, maps it to a report object, and prunes the resulting lists in
 * place through mergeSelections and filterUnSelected. A missing file or an IOException yields an
 * empty Optional, while a path that does not resolve throws OracleConfigurationCorruptedException.
 */
package com.jalvelio.orarman.settings;

import com.jalvelio.common.StringResource;
import com.jalvelio.common.file.FileService;
import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.common.treepath.TreePathFactory;
import com.jalvelio.dto.report.SelectionReportModel;
import com.jalvelio.selection.basic.BasicSelectionModel;
import com.jalvelio.service.report.selection.SelectionReportModelGenerator;
import com.jalvelio.service.tasks.Task;
import com.jalvelio.settings.SettingStore;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class OracleRmanReportModelProvider {

    private final ObjectMapper objectMapper;

    private final FileService fileService;

    private final SettingsHelper settingsHelper;

    private final StringResource strRes;

    private final TreePathFactory treePathFactory;

    private static final Logger LOGGER = LoggerFactory.getLogger(Task.class);

    @Autowired
    public OracleRmanReportModelProvider(ObjectMapper objectMapper,
                                         FileService fileService,
                                         SettingsHelper settingsHelper,
                                         StringResource strRes) {
        this.objectMapper = objectMapper;
        this.fileService = fileService;
        this.settingsHelper = settingsHelper;
        this.strRes = strRes;
        // Paths built by this factory are compared with paths from the selection model, both in
        // calculateUnSelectedNodes and in the server-level branch, so both sides must follow the
        // same TreePath equality.
        this.treePathFactory = new TreePathFactory(false);
    }

    /**
     * Returns empty when the settings file does not exist or cannot be read or parsed, and
     * otherwise the consolidated model for the stored selection. Either fsrEnabled or the
     * include-by-default value from the given settingStore switches inclusions to every on-disk
     * server.
     */
    public Optional<OracleReportModelConsolidator> createRmanReportModel(Path path,
                                                                         boolean fsrEnabled,
                                                                         SettingStore settingStore) {

        try {
            OracleRmanSettingStore rmanSettingStore = new OracleRmanSettingStore(path, objectMapper, fileService);
            Optional<OracleRmanOnDiskSettingsHolder> loaded = rmanSettingStore.load();
            // Read before the file check and from the store passed in; it reaches
            // generateSelectionReportModel as its isProfile argument and ends up in the
            // consolidator.
            boolean includedByDefault = settingsHelper.getIncSettingValue(settingStore);
            if (loaded.isPresent()) {
                OracleRmanOnDiskSettings settings = loaded.get().getSettings();
                BasicSelectionModel basicSelectionModel = settingsHelper.loadSelectionModel(settings);
                return Optional.of(generateSelectionReportModel(basicSelectionModel, settings.getServers(),
                        fsrEnabled, includedByDefault));
            }
        } catch (final IOException ex) {
            // Logged rather than rethrown, so to the caller a corrupt or unreadable file looks the
            // same as a missing one.
            LOGGER.error(strRes.getString("selection.report.generation.could.not.capture.oracle.selection"), ex);
        }
        return Optional.empty();
    }

    private OracleReportModelConsolidator generateSelectionReportModel(BasicSelectionModel selectionModel,
                                                                       List<OracleRmanOnDiskSettings.Server> onDiskServers,
                                                                       boolean isFsrEnabled,
                                                                       boolean isProfile) {
        // Guava's copyOf takes a snapshot for the mapper and rejects null elements, so a null
        // server entry fails here with a NullPointerException.
        final ImmutableList<OracleRmanOnDiskSettings.Server> servers = ImmutableList.copyOf(onDiskServers);
        final SelectionReportModel<TreePath> selectionReportModel =
                new SelectionReportModelGenerator().createNetSelectionReportModel(selectionModel);

        final List<TreePath> includedServers = new ArrayList<>();
        final List<TreePath> includedDatabases = new ArrayList<>();
        final List<TreePath> includedTableSpaces = new ArrayList<>();
        final List<TreePath> excludedServers = new ArrayList<>();
        final List<TreePath> excludedDatabases = new ArrayList<>();
        final List<TreePath> excludedTableSpaces = new ArrayList<>();


        // Each net inclusion or exclusion path is sorted by depth: one element is a server, two a
        // database, three a tablespace.
        populateSelections(selectionReportModel.getInclusions(), includedServers, includedDatabases, includedTableSpaces);
        populateSelections(selectionReportModel.getExclusions(), excludedServers, excludedDatabases, excludedTableSpaces);

        // Exclusions are kept in this branch. With on-disk hosts A and B and B excluded,
        // includedServers becomes [A, B] and no server counts as unselected. mergeSelections later
        // drops B from the included models, leaving A included and B excluded.
        if (isFsrEnabled || isProfile) {
            //Server level selection when FSR enabled or profiled
            Stream.of(includedServers, includedDatabases, includedTableSpaces).forEach(List::clear);
            // Duplicate hosts on disk give duplicate paths here, and so duplicate server models.
            includedServers.addAll(onDiskServers.stream().map(OracleRmanOnDiskSettings.Server::getHost).map(treePathFactory::create).collect(Collectors.toList()));
        }

        // Example: hosts A, B and C with A included and B excluded give [C]. A server that only
        // has a database or tablespace selected still counts as unselected here, and
        // filterUnSelected then strips those selected children from its model.
        final List<TreePath> unSelectedServerPaths = calculateUnSelectedNodes(includedServers, excludedServers, onDiskServers);

        final OracleReportModelMapper mapper = new OracleReportModelMapper(servers, strRes);

        // Each conversion looks up the on-disk object for every path and throws
        // OracleConfigurationCorruptedException if it is missing, so one selection naming a server
        // or database that is no longer on disk aborts the whole report.
        final List<ServerReportModel> includedServerModel = convertServers(includedServers, mapper, onDiskServers);
        final List<DatabaseReportModel> includedDbsModel = convertDatabases(includedDatabases, mapper, onDiskServers);
        final List<TablespaceReportModel> includedTableSpacesModel = convertTablespaces(includedTableSpaces, mapper, onDiskServers);

        final List<ServerReportModel> excludedServerModel = convertServers(excludedServers, mapper, onDiskServers);
        final List<DatabaseReportModel> excludedDbsModel = convertDatabases(excludedDatabases, mapper, onDiskServers);
        final List<TablespaceReportModel> excludedTableSpacesModel = convertTablespaces(excludedTableSpaces, mapper, onDiskServers);

        final List<ServerReportModel> unselectedServerModel = convertServers(unSelectedServerPaths, mapper, onDiskServers);

        // Runs before filterUnSelected; both edit the model lists and their nested database and
        // tablespace lists in place.
        mergeSelections(includedServerModel, includedDbsModel, excludedServerModel, excludedDbsModel, excludedTableSpacesModel);
        filterUnSelected(includedDbsModel, includedTableSpacesModel, excludedDbsModel, excludedTableSpacesModel, unselectedServerModel);

        return new OracleReportModelConsolidator(
                includedServerModel,
                includedDbsModel,
                includedTableSpacesModel,

                excludedServerModel,
                excludedDbsModel,
                excludedTableSpacesModel,

                unselectedServerModel,
                isProfile);
    }

    /**
     * Maps each server path, in order, to the first on-disk server whose host equals the path's
     * name.
     */
    private List<ServerReportModel> convertServers(List<TreePath> servers,
                                                   OracleReportModelMapper mapper,
                                                   List<OracleRmanOnDiskSettings.Server> onDiskServers) {
        return servers.stream()
                .map(treePath -> getSelectedServer(treePath, onDiskServers))
                .map(mapper::map)
                .collect(Collectors.toList());
    }

    private List<DatabaseReportModel> convertDatabases(List<TreePath> databases,
                                                       OracleReportModelMapper mapper,
                                                       List<OracleRmanOnDiskSettings.Server> onDiskServers) {
        return databases.stream()
                .map(treePath -> getSelectedDatabase(treePath, onDiskServers))
                .map(mapper::map)
                .collect(Collectors.toList());
    }

    private List<TablespaceReportModel> convertTablespaces(List<TreePath> tableSpaces,
                                                           OracleReportModelMapper mapper,
                                                           List<OracleRmanOnDiskSettings.Server> onDiskServers) {
        return tableSpaces.stream()
                .map(treePath -> getSelectedTablespaces(treePath, onDiskServers))
                .map(mapper::map)
                .collect(Collectors.toList());
    }

    /**
     * Keeps the on-disk order; an empty server list gives an empty result.
     */
    private List<TreePath> calculateUnSelectedNodes(List<TreePath> includedServers,
                                                    List<TreePath> excludedServers,
                                                    List<OracleRmanOnDiskSettings.Server> onDiskServers) {
        return onDiskServers.stream()
                .map(OracleRmanOnDiskSettings.Server::getHost)
                .map(treePathFactory::create)
                .filter(server -> !(includedServers.contains(server) || excludedServers.contains(server)))
                .collect(Collectors.toList());
    }

    /**
     * For each unselected server model, removes the databases equal to an included or excluded
     * database model. In the databases that remain, it then removes tablespaces equal to an
     * included or excluded tablespace model, so an unselected server lists only children with no
     * selection of their own. The nested lists must be mutable, since removeIf edits them in
     * place.
     */
    private void filterUnSelected(List<DatabaseReportModel> includedDbsModel,
                                  List<TablespaceReportModel> includedTableSpacesModel,
                                  List<DatabaseReportModel> excludedDbsModel,
                                  List<TablespaceReportModel> excludedTableSpacesModel,
                                  List<ServerReportModel> unselectedServers) {

        unselectedServers.stream().map(ServerReportModel::getDatabases)
                .forEach(dbList -> dbList.removeIf(dB -> includedDbsModel.contains(dB) || excludedDbsModel.contains(dB)));

        unselectedServers.stream()
                .map(ServerReportModel::getDatabases)
                .flatMap(Collection::stream)
                .map(DatabaseReportModel::getTableSpaces)
                .forEach(tableSpaceList -> tableSpaceList.removeIf(tableSpace ->
                        includedTableSpacesModel.contains(tableSpace) ||
                                excludedTableSpacesModel.contains(tableSpace)));

    }

    /**
     * Prunes the included server models in three steps. A server whose name matches an excluded
     * server is dropped whole. Excluded tablespaces are then removed from every database of the
     * remaining servers and from every included database model. Finally, databases equal to an
     * excluded database model are removed from the remaining servers.
     */
    private void mergeSelections(List<ServerReportModel> includedServers,
                                 List<DatabaseReportModel> includedDbsModel,
                                 List<ServerReportModel> excludedServerModel,
                                 List<DatabaseReportModel> excludedDbsModel,
                                 List<TablespaceReportModel> excludedTableSpacesModel) {


        // Shared step for the two database streams below; tablespace matching uses
        // TablespaceReportModel.equals, which ignores the error flag.
        Consumer<Stream<DatabaseReportModel>> removeExcludedTablespaces = stream ->
                stream.map(DatabaseReportModel::getTableSpaces)
                        .forEach(tableSpaceList -> tableSpaceList.removeIf(excludedTableSpacesModel::contains));

        // Start filtering
        includedServers.removeIf(server -> excludedServerModel.stream()
                .anyMatch(excludedServer -> excludedServer.getServerName().equals(server.getServerName())));


        // Runs after the server removal, so only surviving servers are pruned.
        removeExcludedTablespaces.accept(includedServers.stream()
                .flatMap(server -> server.getDatabases().stream()));

        removeExcludedTablespaces.accept(includedDbsModel.stream());

        // Database matching here uses DatabaseReportModel's equals, as filterUnSelected does.
        includedServers.stream().map(ServerReportModel::getDatabases).forEach(list ->
                list.removeIf(excludedDbsModel::contains));

    }

    private void populateSelections(List<TreePath> selections,
                                    List<TreePath> selectedServers,
                                    List<TreePath> selectedDbs,
                                    List<TreePath> selectedTablespaces) {
        // Null or empty selections leave all three target lists untouched.
        if (selections == null || selections.isEmpty()) {
            return;
        }

        for (TreePath selection : selections) {

            // A depth outside 1 to 3, including an empty path, is treated as corrupted
            // configuration and aborts the report.
            switch (selection.getElementCount()) {
                case 1:
                    selectedServers.add(selection);
                    break;
                case 2:
                    selectedDbs.add(selection);
                    break;
                case 3:
                    selectedTablespaces.add(selection);
                    break;
                default:
                    throw new OracleConfigurationCorruptedException(strRes.format(
                            "selection.report.generation.invalid.number.of.oracle.elements",
                            selection.toJavaPath()
                    ));
            }
        }
    }

    /**
     * Matches by exact String equality against treePath.getName(), unlike
     * calculateUnSelectedNodes, which compares TreePaths; when hosts repeat, the first one wins.
     */
    private OracleRmanOnDiskSettings.Server getSelectedServer(TreePath treePath,
                                                              List<OracleRmanOnDiskSettings.Server> servers) {
        return servers.stream()
                .filter(server -> server.getHost().equals(treePath.getName()))
                .findFirst()
                .orElseThrow(() -> new OracleConfigurationCorruptedException(strRes.format("selection.report.generation.oracle.could.not.find.server", treePath)));

    }

    /**
     * Resolves the server from elementAt(1) through getSelectedServer, so a missing server throws
     * that method's message first, then matches elementAt(2)'s name against that server's
     * databases.
     */
    private OracleRmanOnDiskSettings.Database getSelectedDatabase(TreePath dataBasePath,
                                                                  List<OracleRmanOnDiskSettings.Server> servers) {
        return Stream.of(getSelectedServer(dataBasePath.elementAt(1), servers))
                .flatMap(server -> server.getDatabases().stream())
                .filter(db -> db.getName().equals(dataBasePath.elementAt(2).getName()))
                .findFirst()
                .orElseThrow(() -> new OracleConfigurationCorruptedException(strRes.format("selection.report.generation.oracle.could.not.find.database", dataBasePath)));

    }

    /**
     * Builds on getSelectedDatabase with the same path, then matches elementAt(3)'s name among
     * that database's tablespaces; a failure at any level throws
     * OracleConfigurationCorruptedException.
     */
    private OracleRmanOnDiskSettings.TableSpace getSelectedTablespaces(TreePath tablePath,
                                                                       List<OracleRmanOnDiskSettings.Server> servers) {
        return Stream.of(getSelectedDatabase(tablePath, servers))
                .flatMap(dB -> dB.getTableSpaces().stream())
                .filter(tables -> tables.getName().equals(tablePath.elementAt(3).getName()))
                .findFirst()
                .orElseThrow(() -> new OracleConfigurationCorruptedException(strRes.format("selection.report.generation.oracle.could.not.find.table.space", tablePath)));

    }

}
