/*
 * Builds the right-click menu for a tree-table entry. A container gets include, clear and refresh
 * items wired to the controller, while server, database and tablespace nodes are handed to the
 * inherited table-entry layout. Each visit creates new menu items, so the enabled and checked
 * states reflect the rule and the busy flag at the moment the menu is built.
 */
package com.jalvelio.ui.orarman;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.UiBusyProperty;
import com.jalvelio.ui.components.PopupMenuView;
import com.jalvelio.ui.model.TreeUiRule;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

class OracleRmanUiEntryPopupMenuLayout extends OracleRmanUiTableEntryPopupMenuLayout
		implements OracleRmanUiTreeEntryVisitor, OracleRmanUiTableEntryVisitor {
	private final StringResource strRes;
	private final PopupMenuView popup;
	private final UiBusyProperty busy;
	private final OracleRmanUiTreeActionsController controller;

	OracleRmanUiEntryPopupMenuLayout(StringResource strRes, PopupMenuView popup, UiBusyProperty busy,
			OracleRmanUiTreeActionsController controller) {
		super(strRes, popup, busy, controller);
		this.strRes = strRes;
		this.popup = popup;
		this.busy = busy;
		this.controller = controller;
	}

	@Override
	public void visit(OracleRmanUiContainer container) {
		JCheckBoxMenuItem include = new JCheckBoxMenuItem(strRes.getString("ui.include"));
		JMenuItem clear = new JMenuItem(strRes.getString("ui.clear"));
		JMenuItem refresh = new JMenuItem(strRes.getString("ui.refresh"));

		TreeUiRule rule = container.getRule();

		// The include item works as a toggle: a rule the user already included is removed, and any
		// other rule is included.
		include.addActionListener(e -> {
			if (rule.isUserIncluded()) {
				controller.remove(container);
			} else {
				controller.include(container);
			}
		});
		clear.addActionListener(e -> controller.clear(container));
		refresh.addActionListener(e -> controller.refresh(container));

		// While busy, every item is disabled. Otherwise an overruled rule disables include and
		// clear but leaves refresh usable.
		if (busy.get()) {
			include.setEnabled(false);
			clear.setEnabled(false);
			refresh.setEnabled(false);
		} else if (rule.isOverruled()) {
			include.setEnabled(false);
			clear.setEnabled(false);
		}
		// Only a rule the user included is passed to showIncluded.
		if (rule.isUserIncluded()) {
			popup.showIncluded(include);
		}

		// The include item and its separator appear only when the controller supports inclusion
		// for this container. Clear is always added, and refresh follows a separator only when it
		// is supported.
		if (controller.isIncludeSupported(container)) {
			popup.add(include);
			popup.addSeparator();
		}

		popup.add(clear);
		if (controller.isRefreshSupported()) {
			popup.addSeparator();
			popup.add(refresh);
		}
	}

	@Override
	public void visit(OracleRmanUiServer node) {
		super.visit(node);
	}

	@Override
	public void visit(OracleRmanUiDatabase node) {
		super.visit(node);
	}

	@Override
	public void visit(OracleRmanUiTableSpace node) {
		super.visit(node);
	}

}
