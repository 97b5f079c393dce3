/*
 * Adapts a generic tree selection-state model to backup tree nodes and table containers by turning
 * each node or container into its TreePath and forwarding the call. Every method delegates to the
 * single wrapped TreeUiSelectionStateModel, so the editor, include and exclude rules and resets
 * live there and are shared by every node built with this instance. Table entries are sent through
 * the Node visitor so that all three entry kinds end up in clear(OracleRmanUiNode).
 */
package com.jalvelio.ui.orarman;

import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.selection.ItemNameFilter;
import com.jalvelio.selection.basic.BasicLayeredSelectionModelEditor;
import com.jalvelio.ui.filters.FiltersUiModel;
import com.jalvelio.ui.model.IncludeAllStrategy;
import com.jalvelio.ui.model.TreeUiRule;
import com.jalvelio.ui.model.TreeUiSelectionStateModel;
import com.jalvelio.ui.tt.TreeTableUiContainer;
import com.jalvelio.ui.tt.TreeTableUiSelectionStateModel;
import com.jalvelio.ui.tt.TreeTableUiTableEntry;

class OracleRmanUiSelectionStateModel implements TreeTableUiSelectionStateModel {

    /**
     * Created once in the constructor and never replaced; all rule state lives here.
     */
    private final TreeUiSelectionStateModel stateModel;

    OracleRmanUiSelectionStateModel(
            final FiltersUiModel filtersUiModel,
            final TreePath rootPath,
            final IncludeAllStrategy includeAllStrategy
    ) {
        stateModel = new TreeUiSelectionStateModel(filtersUiModel, rootPath, includeAllStrategy);
    }

    @Override
    public BasicLayeredSelectionModelEditor getEditor() {
        return stateModel.getEditor();
    }

    @Override
    public void setEditor(final BasicLayeredSelectionModelEditor editor) {
        stateModel.setEditor(editor);
    }

    @Override
    public void reset() {
        stateModel.reset();
    }

    @Override
    public TreeUiRule getContainerSelectionState(final TreeTableUiContainer container) {
        // Containers are looked up by path alone, with no parent rule.
        return stateModel.getNodeRule(container.getPath());
    }

    TreeUiRule getNodeSelectionState(final OracleRmanUiNode node) {
        // A child's rule is resolved against its parent's current rule, so a rule inherited from
        // an ancestor can affect the result. A root node has no parent and falls back to a lookup
        // by path only.
        if (node.getParent() != null) {
            return stateModel.getNodeRule(node.getParent().getRule(), node.getPath());
        }
        return stateModel.getNodeRule(node.getPath());
    }

    @Override
    public void include(final TreeTableUiContainer container) {
        stateModel.includeNode(container.getPath());
    }

    @Override
    public void removeRule(final TreeTableUiContainer container) {
        stateModel.removeNodeRule(container.getPath());
    }

    @Override
    public void clear(final TreeTableUiContainer container) {
        // The container argument is not used. clearLocal is called on the wrapped model as a
        // whole.
        stateModel.clearLocal();
    }

    public void include(final OracleRmanUiNode node) {
        stateModel.includeNode(node.getPath());
    }

    public void include(final OracleRmanUiNode node, final ItemNameFilter filter) {
        stateModel.includeNode(node.getPath(), filter);
    }

    public void exclude(final OracleRmanUiNode node) {
        stateModel.excludeNode(node.getPath());
    }

    public void exclude(final OracleRmanUiNode node, final ItemNameFilter filter) {
        stateModel.excludeNode(node.getPath(), filter);
    }

    void removeRule(final OracleRmanUiNode node) {
        stateModel.removeNodeRule(node.getPath());
    }

    public void clear(final OracleRmanUiNode node) {
        stateModel.clearNode(node.getPath());
    }

    @Override
    public void clear(final TreeTableUiTableEntry node) {
        stateModel.clearNode(node.getPath());
    }

    public void clear(final OracleRmanUiTableEntry entry) {
        // The cast makes this::clear implement the Node visitor, so a server, database or
        // tablespace entry each reaches clear(OracleRmanUiNode) and so clearNode on its path.
        entry.accept((OracleRmanUiTableEntryVisitor.Node) this::clear);
    }

}
