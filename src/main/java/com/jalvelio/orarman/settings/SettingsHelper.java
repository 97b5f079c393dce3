/*
 * Turns on-disk Oracle settings into selection models, and finds or adds servers and databases in
 * those settings. loadSelectionModel builds on loadSelectionModelEditor and adds the root node at
 * the TertiaryFeature layer when the default-include setting in the injected store is on and
 * Oracle either looks installed or has a server listing a database. Server and database lookups
 * compare TreePaths made by the injected factory rather than raw strings. The remaining methods
 * map connection settings to NetConnectId and read the default-include setting for a store the
 * caller passes in.
 */
package com.jalvelio.orarman.settings;

import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.common.treepath.TreePathFactory;
import com.jalvelio.dto.orarman.OracleRmanConnectionType;
import com.jalvelio.orarman.interop.NetConnectId;
import com.jalvelio.orarman.interop.OracleInterop;
import com.jalvelio.selection.Authority;
import com.jalvelio.selection.SelectionIO;
import com.jalvelio.selection.basic.BasicLayeredSelectionModelEditor;
import com.jalvelio.selection.basic.BasicSelectionModel;
import com.jalvelio.settings.SettingStore;
import com.jalvelio.shared.settings.DefaultIncludeOracleSetting;
import com.google.common.collect.Lists;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each injection point its own instance.
 */
@Component
@Scope("prototype")
public class SettingsHelper {
    private final TreePathFactory treePathFactory;
    private final DefaultIncludeOracleSetting defaultIncludeOracleSetting;
    private final SettingStore settingStore;
    private final OracleInterop oracleInterop;

    @Autowired
    public SettingsHelper(TreePathFactory treePathFactory,
                          DefaultIncludeOracleSetting defaultIncludeOracleSetting,
                          SettingStore settingStore,
                          OracleInterop oracleInterop) {
        this.treePathFactory = treePathFactory;
        this.defaultIncludeOracleSetting = defaultIncludeOracleSetting;
        this.settingStore = settingStore;
        this.oracleInterop = oracleInterop;
    }

    public BasicLayeredSelectionModelEditor loadSelectionModelEditor(OracleRmanOnDiskSettings settings) {
        BasicLayeredSelectionModelEditor selectionModelEditor = new BasicLayeredSelectionModelEditor();

        // Without a stored selection the editor stays empty, so the built model selects nothing
        // unless the root node is added afterwards.
        if (settings.getSelectionModel() == null) {
            return selectionModelEditor;
        }

        // Loads the stored selection under the root path from the no-argument create call.
        SelectionIO.load(settings.getSelectionModel(), treePathFactory.create(), selectionModelEditor);

        return selectionModelEditor;
    }

    /**
     * Loads the selection model. Includes the Oracle root node if the Oracle setting is set to default
     * <b>include</b> and either:
     * <ol>
     * <li> Oracle is potentially installed </li>
     * <li> A Oracle server is active/alive </li>
     * </ol>
     *
     * @param settings the on-disk Oracle settings
     * @return the built selection model
     */
    public BasicSelectionModel loadSelectionModel(OracleRmanOnDiskSettings settings) {
        final BasicLayeredSelectionModelEditor basicLayeredSelectionModelEditor =
                this.loadSelectionModelEditor(settings);

        // checking whether Oracle root node should be included
        if (this.defaultIncludeOracleSetting.getValue(this.settingStore)
                && (this.oracleInterop.potentiallyInstalled() || this.isAnyServerActive(settings))) {

            basicLayeredSelectionModelEditor.getLayerEditor(Authority.TertiaryFeature)
                    .includeNode(this.treePathFactory.create());
        }

        return basicLayeredSelectionModelEditor.build();
    }

    /**
     * A server counts as active only if it has at least one database in the settings; an empty
     * server list gives false.
     */
    private boolean isAnyServerActive(OracleRmanOnDiskSettings settings) {
        return settings.getServers().stream()
                .map(OracleRmanOnDiskSettings.Server::getDatabases)
                .anyMatch(databases -> !databases.isEmpty());
    }

    /**
     * Matches hosts by TreePath equality. When nothing matches, appends a new server with an empty
     * database list to the settings' own list, which must therefore be mutable. Returns the object
     * held in the settings, so callers edit the settings directly.
     */
    public OracleRmanOnDiskSettings.Server getOrAddServerById(OracleRmanOnDiskSettings settings,
                                                              String host) {
        TreePath serverPath = treePathFactory.create(host);

        for (OracleRmanOnDiskSettings.Server server : settings.getServers()) {
            if (serverPath.equals(treePathFactory.create(server.getHost()))) {
                return server;
            }
        }

        // didn't find the server in the list of servers, create it
        OracleRmanOnDiskSettings.Server server = new OracleRmanOnDiskSettings.Server(host, Lists.newArrayList());
        settings.getServers().add(server);
        return server;
    }

    /**
     * Uses the same matching as getOrAddServerById but leaves the settings unchanged.
     */
    public Optional<OracleRmanOnDiskSettings.Server> findServerById(OracleRmanOnDiskSettings settings, String host) {
        TreePath serverPath = treePathFactory.create(host);

        for (OracleRmanOnDiskSettings.Server server : settings.getServers()) {
            if (serverPath.equals(treePathFactory.create(server.getHost()))) {
                return Optional.of(server);
            }
        }

        return Optional.empty();
    }

    /**
     * Compares both names as children of the server's path, so equality follows TreePath rules
     * rather than String.equals; the first match wins.
     */
    public Optional<OracleRmanOnDiskSettings.Database> findDatabaseById(OracleRmanOnDiskSettings.Server server,
                                                                        String connectionName) {
        TreePath serverPath = treePathFactory.create(server.getHost());
        TreePath databasePath = serverPath.append(connectionName);
        for (OracleRmanOnDiskSettings.Database database : server.getDatabases()) {
            if (databasePath.equals(serverPath.append(database.getName()))) {
                return Optional.of(database);
            }
        }

        return Optional.empty();
    }

    /**
     * Only the SID type maps to NetConnectId.Type.SID; every other value, null included, becomes
     * SERVICE_NAME.
     */
    public NetConnectId netConnectId(OracleRmanConnectionType connectionType, String connectionName) {
        return new NetConnectId(connectionName,
                connectionType == OracleRmanConnectionType.SID ? NetConnectId.Type.SID : NetConnectId.Type.SERVICE_NAME);
    }

    public NetConnectId netConnectIdFromDatabase(OracleRmanOnDiskSettings.Database database) {
        return netConnectId(database.getConnectionType(), database.getConnectionName());
    }

    /**
     * Both readers use the store passed in, not the store injected for loadSelectionModel.
     */
    public boolean isProfiled(SettingStore settingStore) {
        return defaultIncludeOracleSetting.isProfiled(settingStore);
    }

    public boolean getIncSettingValue(SettingStore settingStore) {
        return defaultIncludeOracleSetting.getValue(settingStore);
    }
}
