/*
 * Spring-wired backup variant of OracleRmanUiPanel; its constructor assembles the parts and passes
 * them all to the superclass.
 */
package com.jalvelio.ui.orarman;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.UiPreconditions;
import com.jalvelio.ui.images.UiImages;
import com.jalvelio.ui.model.UiStyles;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Oracle RMAN backup panel.
 */
@Component
class OracleRmanUiBackupPanel extends OracleRmanUiPanel implements OracleRmanUiView {

	@Autowired
	OracleRmanUiBackupPanel(final StringResource strRes, final UiStyles uiStyles,
	   final UiImages uiImages, final UiPreconditions uiPreconditions, final OracleRmanUiTableFactory tableFactory,
	   final OracleRmanUiBackupController controller,
	   final OracleRmanUiAddDatabaseDetailView addDatabaseDetailView,
	   final OracleRmanUiEditDatabaseDetailView editDatabaseDetailView,
	   final OracleRmanUiTableSpaceDetailView tableSpaceDetailView) {
		// The same backup controller is given three times, to the table factory, to the new
		// OracleRmanUiCustomView and to the superclass, so table, custom view and panel share one
		// controller. The add, edit and table-space detail views are passed through unchanged.
		super(strRes, uiStyles, uiImages, uiPreconditions, tableFactory.create(controller),
		   new OracleRmanUiCustomView(strRes, controller, uiImages), controller,
		   addDatabaseDetailView, editDatabaseDetailView, tableSpaceDetailView);
	}
}
