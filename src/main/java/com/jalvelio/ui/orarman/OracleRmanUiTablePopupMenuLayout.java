/*
 * Builds the right-click menu for the table's current selection. An empty selection adds nothing.
 * A single entry is handed to the per-node layout, which offers the full menu including refresh,
 * add and edit. Two or more entries are first folded into one aggregate ModelState, and then only
 * include, exclude, clear and remove are offered, each acting on the whole list through the shared
 * controller.
 */
package com.jalvelio.ui.orarman;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.UiBusyProperty;
import com.jalvelio.ui.components.PopupMenuView;
import com.jalvelio.ui.model.TreeUiRule;

import java.util.Collections;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

class OracleRmanUiTablePopupMenuLayout {

    private final StringResource strRes;
    private final UiBusyProperty busy;
    private final OracleRmanUiTableActionsController controller;
    private final PopupMenuView popup;
    private final OracleRmanUiTableEntryPopupMenuLayout entryLayout;

    OracleRmanUiTablePopupMenuLayout(
            final StringResource strRes,
            final UiBusyProperty busy,
            final OracleRmanUiTableActionsController controller,
            final PopupMenuView popup,
            final OracleRmanUiTableEntryPopupMenuLayout entryLayout
    ) {
        this.strRes = strRes;
        this.busy = busy;
        this.controller = controller;
        this.popup = popup;
        this.entryLayout = entryLayout;
    }

    void generate(final List<? extends OracleRmanUiTableEntry> entries) {
        if (entries.isEmpty()) {
            return;
        }
        // The loop runs exactly once here. accept picks the right visit overload for the entry's
        // kind.
        if (entries.size() == 1) {
            for (OracleRmanUiTableEntry entry : entries) {
                entry.accept(entryLayout);
            }
        } else {
            generate(calculateModelState(entries), entries);
        }
    }

    private void generate(
            final ModelState state,
            final List<? extends OracleRmanUiTableEntry> entries
    ) {

        final JCheckBoxMenuItem include = new JCheckBoxMenuItem(strRes.getString("ui.include"));
        final JCheckBoxMenuItem exclude = new JCheckBoxMenuItem(strRes.getString("ui.exclude"));
        final JMenuItem clear = new JMenuItem(strRes.getString("ui.clear"));
        final JMenuItem forget = new JMenuItem(strRes.getString("ui.remove"));

        // The toggle uses the aggregate. With three entries of which two are user-included,
        // allIncluded is false, so a click includes all three. Only when all three are already
        // included does a click remove every rule.
        include.addActionListener(e -> {
            if (state.isAllIncluded()) {
                controller.remove(entries);
            } else {
                controller.include(entries);
            }
        });

        exclude.addActionListener(e -> {
            if (state.isAllExcluded()) {
                controller.remove(entries);
            } else {
                controller.exclude(entries);
            }
        });

        clear.addActionListener((e) -> controller.clear(entries));
        forget.addActionListener((e) -> controller.forget(entries));

        // Busy disables all four items. Otherwise any overruled entry locks include, exclude and
        // clear for the whole selection.
        if (busy.get()) {
            include.setEnabled(false);
            exclude.setEnabled(false);
            clear.setEnabled(false);
            forget.setEnabled(false);
        } else {
            if (state.isAnyOverruled()) {
                include.setEnabled(false);
                exclude.setEnabled(false);
                clear.setEnabled(false);
            }
            // Enabled only when every entry may be forgotten, but added to the popup when at least
            // one may. For example, with two entries of which one may be forgotten, the item is
            // shown but disabled.
            forget.setEnabled(state.isMayForgetAll());
        }

        if (state.isAllIncluded()) {
            popup.showIncluded(include);
        }
        if (state.isAllExcluded()) {
            popup.showExcluded(exclude);
        }

        popup.add(include);
        popup.add(exclude);

        // Unlike the single-entry menu, there is no separator between exclude and clear.
        popup.add(clear);
        if (controller.isForgetSupported() && state.isMayForgetAny()) {
            popup.addSeparator();
            popup.add(forget);
        }
    }

    private ModelState calculateModelState(final List<? extends OracleRmanUiTableEntry> entries) {
        final ModelState.Builder builder = new ModelState.Builder();
        for (OracleRmanUiTableEntry entry : entries) {
            // The Node cast lets one lambda handle every entry kind. The controller is asked
            // mayForget once per entry, each time with a one-element list.
            entry.accept((OracleRmanUiTableEntryVisitor.Node) node -> {
                builder.node(node);
                builder.mayForget(controller.mayForget(Collections.singletonList(node)));
            });
        }
        return builder.build();
    }

    /**
     * Immutable summary of a multi-entry selection that the menu reads when it is built and when
     * items are clicked.
     */
    private static class ModelState {

        private final boolean allIncluded;
        private final boolean allExcluded;
        private final boolean mayForgetAll;
        private final boolean mayForgetAny;
        private final boolean anyOverruled;

        ModelState(
                final boolean allIncluded,
                final boolean allExcluded,
                final boolean mayForgetAll,
                final boolean mayForgetAny,
                final boolean anyOverruled
        ) {
            this.allIncluded = allIncluded;
            this.allExcluded = allExcluded;
            this.mayForgetAll = mayForgetAll;
            this.mayForgetAny = mayForgetAny;
            this.anyOverruled = anyOverruled;
        }

        boolean isAllIncluded() {
            return allIncluded;
        }

        boolean isAllExcluded() {
            return allExcluded;
        }

        boolean isMayForgetAll() {
            return mayForgetAll;
        }

        boolean isMayForgetAny() {
            return mayForgetAny;
        }

        boolean isAnyOverruled() {
            return anyOverruled;
        }

        static class Builder {

            /**
             * Flags that are combined with AND start true, and flags combined with OR start false.
             * An empty list would therefore report all included and all excluded, which is why
             * generate returns early on empty input.
             */
            boolean allIncluded = true;
            boolean allExcluded = true;
            boolean mayForgetAll = true;
            boolean mayForgetAny = false;
            boolean anyOverruled = false;
            boolean anyDeleted = false;

            void included(final boolean included) {
                allIncluded &= included;
            }

            void excluded(final boolean excluded) {
                allExcluded &= excluded;
            }

            void overruled(final boolean overruled) {
                anyOverruled |= overruled;
            }

            void markDeleted(final boolean deleted) {
                anyDeleted |= deleted;
            }

            public void node(final OracleRmanUiNode node) {
                final TreeUiRule rule = node.getRule();
                included(rule.isUserIncluded());
                excluded(rule.isUserExcluded());
                overruled(rule.isOverruled());
            }

            /**
             * One value updates both aggregates. For example, values true then false leave
             * mayForgetAll false and mayForgetAny true.
             */
            void mayForget(final boolean mayForget) {
                mayForgetAll &= mayForget;
                mayForgetAny |= mayForget;
            }

            ModelState build() {
                // anyDeleted is merged into the overruled flag, so a deleted entry locks the same
                // items as an overruled one.
                return new ModelState(
                        allIncluded,
                        allExcluded,
                        mayForgetAll,
                        mayForgetAny,
                        anyOverruled | anyDeleted
                );
            }

        }

    }

}
