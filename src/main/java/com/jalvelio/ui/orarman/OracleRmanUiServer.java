/*
 * Tree and table node for one backup server. It holds the server data and the list of databases
 * found on it, and it creates database child nodes that share its selection-state model and
 * images. The node has no error of its own, and the detail view it shows depends on an explicit
 * override and on whether it has children.
 */
package com.jalvelio.ui.orarman;

import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.dto.orarman.OracleRmanDatabase;
import com.jalvelio.dto.orarman.OracleRmanServer;
import com.jalvelio.dto.orarman.OracleRmanServerListTransferModel;
import com.jalvelio.ui.tt.TreeTableUiDetailKey;

import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;

class OracleRmanUiServer extends OracleRmanUiNode {

    static final TreeTableUiDetailKey ADD_DATABASE_DETAIL_KEY = new TreeTableUiDetailKey("add_database");

    private final OracleRmanServer server;
    /**
     * Kept as given, with no copy, so changes made by the caller show through
     * getDiscoveredDatabases.
     */
    private final List<OracleRmanServerListTransferModel.Database> discoveredDatabases;

    /**
     * Null until setDetail is called. While null, getDetail computes a default.
     */
    private TreeTableUiDetailKey detail;

    OracleRmanUiServer(final OptionalInt id, final TreePath path,
                       final OracleRmanUiSelectionStateModel stateModel,
                       final OracleRmanUiImages images,
                       final OracleRmanServer server,
                       final List<OracleRmanServerListTransferModel.Database> discoveredDatabases) {
        super(id, path, stateModel, images);
        this.server = server;
        this.discoveredDatabases = discoveredDatabases;
    }

    public OracleRmanServer getServer() {
        return server;
    }

    public List<OracleRmanServerListTransferModel.Database> getDiscoveredDatabases() {
        return discoveredDatabases;
    }

    @Override
    public void accept(final OracleRmanUiTreeEntryVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public void accept(final OracleRmanUiTableEntryVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public TreeTableUiDetailKey getDetail() {
        // An explicit detail key always wins. Otherwise a server for which isLeaf is true shows
        // the add-database detail, and a server with children uses the inherited default. Setting
        // null brings back this computed choice.
        return Optional.ofNullable(detail).orElseGet(() -> {
            if (isLeaf()) {
                return ADD_DATABASE_DETAIL_KEY;
            }
            return super.getDetail();
        });
    }

    @Override
    public void setDetail(final TreeTableUiDetailKey detail) {
        this.detail = detail;
    }

    @Override
    public Optional<Error> getError() {
        return Optional.empty();
    }

    OracleRmanUiDatabase insert(final TreePath path, final OracleRmanDatabase database) {
        // The new database node gets an empty id and reuses this server's state model, images and
        // server data. It is then handed to the inherited insert(node) and returned to the caller.
        final OracleRmanUiDatabase node =
                new OracleRmanUiDatabase(
                        OptionalInt.empty(),
                        path,
                        getStateModel(),
                        images,
                        server,
                        database
                );
        insert(node);
        return node;
    }

}
