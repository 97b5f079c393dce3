package com.jalvelio.ui.orarman;

import com.jalvelio.common.StringResource;
import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.dto.orarman.OracleRmanServerListTransferModel;
import com.jalvelio.ui.credentials.CredentialsUiFactory;
import com.jalvelio.ui.filechooser.FileChooserFactory;
import com.jalvelio.ui.images.UiImages;
import com.jalvelio.ui.model.UiStyles;
import com.jalvelio.ui.tt.TreeTableUiEntryWithDetail;

import org.springframework.stereotype.Component;

/**
 * View for adding a database to a server.
 */
@Component
class AddDatabaseUiView {

    private final DatabaseUiView view;

    public AddDatabaseUiView(final StringResource strRes, final UiStyles uiStyles,
            final UiImages uiImages,
            final CredentialsUiFactory credentialsFactory,
            final FileChooserFactory fileChooserFactory,
            final DatabaseUiController.Add databaseUiController) {
        // The add form always gets the add look, so its busy and commit texts are the add texts.
        // The Add controller posts the database to the server named by the source path.
        view = new DatabaseUiView(strRes, uiStyles, uiImages, credentialsFactory, fileChooserFactory,
                new DatabaseUiView.AddLook(), databaseUiController);
    }

    public java.awt.Component getUI() {
        return view.getUI();
    }

    void setCancelEnabled(final boolean enabled) {
        view.setCancelEnabled(enabled);
    }

    /**
     * Empties the form for a database of the server at the path.
     */
    void reset(final TreePath path, final TreeTableUiEntryWithDetail source) {
        // Reset clears the view's source path and source, so both must be set after it. Reversing
        // the order would leave them null for the next commit.
        view.reset();
        view.setSourcePath(path);
        view.setSource(source);
    }

    /**
     * Fills the form with the connection details of a database found on the server; its password
     * is left to the user.
     */
    void init(final OracleRmanServerListTransferModel.Database discovered) {
        // Setting a different type fires the combo's item listener, which refreshes the connection
        // label, prompt and commit state before the other fields are filled.
        view.setConnectionType(discovered.getConnectionType());
        view.setConnectionName(discovered.getConnectionName());
        view.setUsername(discovered.getUsername());
        view.setOracleHome(discovered.getOracleHome());
        view.setOutputPath(discovered.getOutputPath());
        // An empty port clears the field, so a value left from an earlier form cannot remain.
        view.setPort(discovered.getPort());
    }
}
