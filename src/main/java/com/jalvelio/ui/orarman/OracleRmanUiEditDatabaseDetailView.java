/*
 * A detail panel for editing a database. It registers under the database edit key, titles itself
 * from a resource, and shows an edit view's component. When given an entry, it passes that view
 * the node's path, the node itself and its database object.
 */
package com.jalvelio.ui.orarman;

import com.jalvelio.ui.UiText;
import com.jalvelio.ui.tt.TreeTableUiDetailKey;
import com.jalvelio.ui.tt.TreeTableUiDetailView;
import com.jalvelio.ui.tt.TreeTableUiTreeEntry;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
class OracleRmanUiEditDatabaseDetailView implements TreeTableUiDetailView {
    private final EditDatabaseUiView view;

    @Autowired
    public OracleRmanUiEditDatabaseDetailView(EditDatabaseUiView view) {
        this.view = view;
    }

    @Override
    public TreeTableUiDetailKey getKey() {
        return OracleRmanUiDatabase.EDIT_DATABASE_DETAIL_KEY;
    }

    @Override
    public UiText getTitle() {
        return UiText.resource("ui.orarman.edit.database.heading");
    }

    @Override
    public java.awt.Component getUI() {
        return this.view.getUI();
    }

    @Override
    public void setModel(TreeTableUiTreeEntry source) {
        // The source must be a database node; any other entry type fails this cast.
        OracleRmanUiDatabase node = (OracleRmanUiDatabase) source;
        this.view.setModel(node.getPath(), node, node.getDatabase());
    }
}
