/*
 * Wraps a DatabaseUiView set up with the edit texts and the Edit controller, and loads an existing
 * OracleRmanDatabase into it. setModel first resets the form, then stores where the entry came
 * from, and then copies each database field into the matching control.
 */
package com.jalvelio.ui.orarman;

import com.jalvelio.common.StringResource;
import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.dto.orarman.OracleRmanDatabase;
import com.jalvelio.ui.credentials.CredentialsUiFactory;
import com.jalvelio.ui.filechooser.FileChooserFactory;
import com.jalvelio.ui.images.UiImages;
import com.jalvelio.ui.model.UiStyles;
import com.jalvelio.ui.tt.TreeTableUiEntryWithDetail;

import org.springframework.stereotype.Component;

/**
 * View for editing existing databases.
 */
@Component
class EditDatabaseUiView {

	private final DatabaseUiView view;

	public EditDatabaseUiView(final StringResource strRes, final UiStyles uiStyles,
		 final UiImages uiImages,
		 final CredentialsUiFactory credentialsFactory,
		 final FileChooserFactory fileChooserFactory,
		 final DatabaseUiController.Edit databaseUiController) {
		view = new DatabaseUiView(strRes, uiStyles, uiImages, credentialsFactory, fileChooserFactory,
			new DatabaseUiView.EditLook(), databaseUiController);
	}

	public java.awt.Component getUI() {
		return view.getUI();
	}

	public void setModel(final TreePath path, final TreeTableUiEntryWithDetail source,
		 final OracleRmanDatabase database) {
		// Reset comes first, so the source, the credentials and the error labels left from the
		// previous entry are cleared before the new values go in.
		view.reset();
		view.setSourcePath(path);
		view.setSource(source);
		// Setting the type can change the combo selection, which updates the connection label and
		// prompt before the name is filled in.
		view.setConnectionType(database.getConnectionType());
		view.setConnectionName(database.getConnectionName());
		view.setUsername(database.getUsername());
		view.setPassword(database.getPassword());
		view.setOracleHome(database.getOracleHome());
		view.setOutputPath(database.getOutputPath());
		view.setPort(database.getPort());
	}
}
