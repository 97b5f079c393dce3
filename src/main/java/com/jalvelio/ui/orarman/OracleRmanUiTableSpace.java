/*
 * Tree and table node for one tablespace. It always uses the tablespace detail view and takes its
 * error status from its parent database node.
 */
package com.jalvelio.ui.orarman;

import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.dto.orarman.OracleRmanTableSpace;
import com.jalvelio.ui.tt.TreeTableUiDetailKey;

import java.util.Optional;
import java.util.OptionalInt;

class OracleRmanUiTableSpace extends OracleRmanUiNode {

    static final TreeTableUiDetailKey TABLESPACE_DETAIL_KEY = new TreeTableUiDetailKey("tablespace", true);

    private final OracleRmanTableSpace tableSpace;

    OracleRmanUiTableSpace(
            final OptionalInt id,
            final TreePath path,
            final OracleRmanUiSelectionStateModel stateModel,
            final OracleRmanUiImages images,
            final OracleRmanTableSpace tableSpace
    ) {
        super(id, path, stateModel, images);
        this.tableSpace = tableSpace;
    }

    OracleRmanTableSpace getTableSpace() {
        return tableSpace;
    }

    @Override
    public TreeTableUiDetailKey getDetail() {
        // Returns the same fixed key for every tablespace, with no stored override as the server
        // node has.
        return TABLESPACE_DETAIL_KEY;
    }

    @Override
    public Optional<Error> getError() {
        // Uses the parent database's error, cast to a database node. A tablespace with no parent
        // reports no error.
        return Optional
                .ofNullable((OracleRmanUiDatabase)getParent())
                .flatMap(OracleRmanUiDatabase::getError);
    }

    @Override
    public void accept(final OracleRmanUiTreeEntryVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public void accept(final OracleRmanUiTableEntryVisitor visitor) {
        visitor.visit(this);
    }

}
