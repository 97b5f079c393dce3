/*
 * Swing panel for this tree-table screen, binding the generic TreeTableUiPanel to OracleRmanUiView
 * and to the OracleRmanUi entry types. It adds no behaviour of its own and passes every
 * collaborator to the superclass unchanged.
 */
package com.jalvelio.ui.orarman;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.UiPreconditions;
import com.jalvelio.ui.images.UiImages;
import com.jalvelio.ui.model.UiStyles;
import com.jalvelio.ui.tt.TreeTableUiController;
import com.jalvelio.ui.tt.TreeTableUiCustomView;
import com.jalvelio.ui.tt.TreeTableUiDetailView;
import com.jalvelio.ui.tt.TreeTableUiPanel;
import com.jalvelio.ui.tt.TreeTableUiTable;

class OracleRmanUiPanel
		extends TreeTableUiPanel<OracleRmanUiView, OracleRmanUiContainer, OracleRmanUiEntry, OracleRmanUiTreeEntry, OracleRmanUiTableEntry>
		implements OracleRmanUiView {
	/**
	 * Detail views are varargs, so zero or more can be given, and they are forwarded in the order
	 * given.
	 */
	OracleRmanUiPanel(StringResource strRes, UiStyles styles, UiImages uiImages, UiPreconditions uiPreconditions,
			TreeTableUiTable<OracleRmanUiEntry, OracleRmanUiTreeEntry, OracleRmanUiTableEntry> table,
			TreeTableUiCustomView<OracleRmanUiContainer, OracleRmanUiTreeEntry, OracleRmanUiTableEntry> customView,
			TreeTableUiController<OracleRmanUiView, OracleRmanUiContainer, OracleRmanUiEntry, OracleRmanUiTreeEntry, OracleRmanUiTableEntry> controller,
			TreeTableUiDetailView... detailViews) {
		super(strRes, styles, uiImages, uiPreconditions, table, customView, controller, detailViews);
	}
}
