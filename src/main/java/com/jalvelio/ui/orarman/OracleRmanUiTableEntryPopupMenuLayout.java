/*
 * Builds the right-click menu for a single backup node from its selection rule, the busy flag and
 * the controller's capabilities. Each action acts on a one-element list holding the node, or on
 * the node itself, through the shared controller. The popup receives the items in a fixed order:
 * include, exclude, a separator, clear, then refresh, add, edit and remove, each preceded by its
 * own separator and shown only when the controller supports it.
 */
package com.jalvelio.ui.orarman;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.UiBusyProperty;
import com.jalvelio.ui.components.PopupMenuView;
import com.jalvelio.ui.model.TreeUiRule;

import java.util.Collections;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

class OracleRmanUiTableEntryPopupMenuLayout implements OracleRmanUiTableEntryVisitor.Node {

    private final StringResource strRes;
    private final PopupMenuView popup;
    private final UiBusyProperty busy;
    private final OracleRmanUiTableActionsController controller;

    OracleRmanUiTableEntryPopupMenuLayout(
            final StringResource strRes,
            final PopupMenuView popup,
            final UiBusyProperty busy,
            final OracleRmanUiTableActionsController controller
    ) {
        this.strRes = strRes;
        this.popup = popup;
        this.busy = busy;
        this.controller = controller;
    }

    @Override
    public void visit(OracleRmanUiNode node) {

        // The rule is read once, when the menu is built. The listeners below use this snapshot,
        // not the state at click time.
        final TreeUiRule rule = node.getRule();

        final JCheckBoxMenuItem include = new JCheckBoxMenuItem(strRes.getString("ui.include"));
        final JCheckBoxMenuItem exclude = new JCheckBoxMenuItem(strRes.getString("ui.exclude"));
        final JMenuItem clear = new JMenuItem(strRes.getString("ui.clear"));
        final JMenuItem refresh = new JMenuItem(strRes.getString("ui.refresh"));
        final JMenuItem forget = new JMenuItem(strRes.getString("ui.remove"));

        final JMenuItem add = new JMenuItem(strRes.getString("ui.orarman.add"));
        final JMenuItem edit = new JMenuItem(strRes.getString("ui.orarman.edit"));

        // Acts as a toggle. If the node is already explicitly included, choosing the item removes
        // its rule; otherwise the node is included. Exclude below works the same way.
        include.addActionListener(e -> {
            if (rule.isUserIncluded()) {
                controller.remove(Collections.singletonList(node));
            } else {
                controller.include(Collections.singletonList(node));
            }
        });

        exclude.addActionListener(e -> {
            if (rule.isUserExcluded()) {
                controller.remove(Collections.singletonList(node));
            } else {
                controller.exclude(Collections.singletonList(node));
            }
        });

        clear.addActionListener(e -> controller.clear(Collections.singletonList(node)));
        forget.addActionListener(e -> controller.forget(Collections.singletonList(node)));
        refresh.addActionListener(e -> controller.refresh(node));
        add.addActionListener(e -> controller.add(node));
        edit.addActionListener(e -> controller.edit(node));

        boolean mayForgetAny;

        // While busy, include, exclude, clear, refresh and remove are disabled, but add and edit
        // stay enabled. mayForgetAny is set to false here, so the remove item is then left out of
        // the menu entirely.
        if (busy.get()) {
            include.setEnabled(false);
            exclude.setEnabled(false);
            clear.setEnabled(false);
            refresh.setEnabled(false);
            mayForgetAny = false;
            forget.setEnabled(mayForgetAny);
        } else {
            // An overruled rule locks include, exclude and clear. Refresh and remove are still
            // governed only by busy and mayForget.
            if (rule.isOverruled()) {
                include.setEnabled(false);
                exclude.setEnabled(false);
                clear.setEnabled(false);
            }
            mayForgetAny = controller.mayForget(Collections.singletonList(node));
            forget.setEnabled(mayForgetAny);
        }

        // Only rules the user set directly are passed to showIncluded or showExcluded.
        if (rule.isUserIncluded()) {
            popup.showIncluded(include);
        }

        if (rule.isUserExcluded()) {
            popup.showExcluded(exclude);
        }

        popup.add(include);
        popup.add(exclude);
        popup.addSeparator();
        popup.add(clear);
        if (controller.isRefreshSupported()) {
            popup.addSeparator();
            popup.add(refresh);
        }

        if (controller.isAddSupported(node)) {
            popup.addSeparator();
            popup.add(add);
        }
        if (controller.isEditSupported(node)) {
            popup.addSeparator();
            popup.add(edit);
        }

        // Remove is added only when the controller supports forgetting and this node may be
        // forgotten. A node that can't be forgotten gets no disabled remove item.
        if (controller.isForgetSupported() && mayForgetAny) {
            popup.addSeparator();
            popup.add(forget);
        }

    }
}
