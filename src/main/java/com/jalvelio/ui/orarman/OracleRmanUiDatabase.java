/*
 * The UI node for one database under a server. It keeps the server it belongs to and a database
 * object that setDatabase can replace. Its detail panel key can be overridden, and its error state
 * comes from the database object. It accepts both tree and table visitors, so it appears in the
 * tree and in table listings.
 */
package com.jalvelio.ui.orarman;

import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.dto.orarman.OracleRmanDatabase;
import com.jalvelio.dto.orarman.OracleRmanServer;
import com.jalvelio.ui.tt.TreeTableUiDetailKey;

import java.util.Optional;
import java.util.OptionalInt;

class OracleRmanUiDatabase extends OracleRmanUiNode {
    /**
     * The key under which the edit-database detail view registers itself.
     */
    static final TreeTableUiDetailKey EDIT_DATABASE_DETAIL_KEY = new TreeTableUiDetailKey("edit_database", true);
    private final OracleRmanServer server;
    private OracleRmanDatabase database;
    private TreeTableUiDetailKey detail;

    OracleRmanUiDatabase(OptionalInt id, TreePath path, OracleRmanUiSelectionStateModel stateModel, OracleRmanUiImages images, OracleRmanServer server, OracleRmanDatabase database) {
        super(id, path, stateModel, images);
        this.server = server;
        this.database = database;
    }

    public OracleRmanServer getServer() {
        return this.server;
    }

    public OracleRmanDatabase getDatabase() {
        return this.database;
    }

    public void setDatabase(OracleRmanDatabase database) {
        this.database = database;
    }

    @Override
    public void setDetail(TreeTableUiDetailKey detail) {
        this.detail = detail;
    }

    @Override
    public TreeTableUiDetailKey getDetail() {
        // With no key set, or after setDetail(null), the base class's default detail is used.
        return Optional.ofNullable(this.detail).orElseGet(() -> {
            return super.getDetail();
        });
    }

    @Override
    public Optional<OracleRmanUiNode.Error> getError() {
        // The result is empty when the database object reports no error; otherwise its error is
        // mapped through translateError.
        return this.database.getError().map(OracleRmanUiNode.Error::translateError);
    }

    @Override
    public void accept(OracleRmanUiTreeEntryVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public void accept(OracleRmanUiTableEntryVisitor visitor) {
        visitor.visit(this);
    }
}
