/*
 * Detail panel shown under a server node's add-database key. It passes on the form component, and
 * on setModel it prepares the AddDatabaseUiView for the selected server. The tree entry is cast to
 * OracleRmanUiServer, so any other entry type throws ClassCastException.
 */
package com.jalvelio.ui.orarman;

import com.jalvelio.ui.UiText;
import com.jalvelio.ui.tt.TreeTableUiDetailKey;
import com.jalvelio.ui.tt.TreeTableUiDetailView;
import com.jalvelio.ui.tt.TreeTableUiTreeEntry;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Detail view for adding a database to a server node.
 */
@Component
class OracleRmanUiAddDatabaseDetailView implements TreeTableUiDetailView {

    private final AddDatabaseUiView view;

    @Autowired
    public OracleRmanUiAddDatabaseDetailView(final AddDatabaseUiView view) {
        this.view = view;
    }

    @Override
    public TreeTableUiDetailKey getKey() {
        return OracleRmanUiServer.ADD_DATABASE_DETAIL_KEY;
    }

    @Override
    public UiText getTitle() {
        return UiText.resource("ui.orarman.add.database.heading");
    }

    @Override
    public java.awt.Component getUI() {
        return view.getUI();
    }

    @Override
    public void setModel(final TreeTableUiTreeEntry source) {
        OracleRmanUiServer server = (OracleRmanUiServer) source;
        // Cancel is available only for servers that are not leaves. For a leaf server the first
        // discovered database, if there is one, is passed to view.init after the reset.
        view.setCancelEnabled(!server.isLeaf());
        view.reset(server.getPath(), server);
        if (server.isLeaf()) {
            server.getDiscoveredDatabases().stream().findFirst()
                    .ifPresent(view::init);
        }
    }
}
