/*
 * Plugs the tablespace detail panel into the tree-table master/detail framework. It reports the
 * tablespace detail key and a localized heading, hands out the shared TableSpaceUiView component,
 * and on selection passes the selected node's tablespace data into that view.
 */
package com.jalvelio.ui.orarman;

import com.jalvelio.ui.UiText;
import com.jalvelio.ui.tt.TreeTableUiDetailKey;
import com.jalvelio.ui.tt.TreeTableUiDetailView;
import com.jalvelio.ui.tt.TreeTableUiTreeEntry;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
class OracleRmanUiTableSpaceDetailView implements TreeTableUiDetailView {
	private final TableSpaceUiView view;

	@Autowired
	public OracleRmanUiTableSpaceDetailView(TableSpaceUiView view) {
		this.view = view;
	}

	@Override
	public TreeTableUiDetailKey getKey() {
		return OracleRmanUiTableSpace.TABLESPACE_DETAIL_KEY;
	}

	@Override
	public UiText getTitle() {
		return UiText.resource("ui.orarman.view.tablespace.heading");
	}

	@Override
	public java.awt.Component getUI() {
		return view.getUI();
	}

	@Override
	public void setModel(TreeTableUiTreeEntry source) {
		// Any entry that is not an OracleRmanUiTableSpace throws ClassCastException here.
		OracleRmanUiTableSpace node = (OracleRmanUiTableSpace) source;
		view.setModel(node.getTableSpace());
	}
}
