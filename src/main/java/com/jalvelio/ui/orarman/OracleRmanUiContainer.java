/*
 * The root entry of the RMAN tree. It reports the fixed read-only flag given at construction, asks
 * for the compact detail panel, and dispatches itself to tree visitors. Its tree and tab icons are
 * chosen from two image sets using the current result of its selection rule, so they change as the
 * selection state changes.
 */
package com.jalvelio.ui.orarman;

import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.ui.images.UiImage;
import com.jalvelio.ui.tt.TreeTableUiBaseContainer;
import com.jalvelio.ui.tt.TreeTableUiDetailKey;

class OracleRmanUiContainer extends TreeTableUiBaseContainer<OracleRmanUiSelectionStateModel, OracleRmanUiNode, OracleRmanUiEntry, OracleRmanUiTreeEntry, OracleRmanUiTableEntry> implements OracleRmanUiTreeEntry {
    private final OracleRmanUiImages images;
    private final boolean readOnly;

    OracleRmanUiContainer(TreePath path, OracleRmanUiSelectionStateModel stateModel, OracleRmanUiImages images, boolean readOnly) {
        super(OracleRmanUiNode.class, OracleRmanUiTableEntry.class, path, stateModel);
        this.images = images;
        this.readOnly = readOnly;
    }

    @Override
    public boolean isReadOnly() {
        return this.readOnly;
    }

    @Override
    public void accept(OracleRmanUiTreeEntryVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public TreeTableUiDetailKey getDetail() {
        return TreeTableUiDetailKey.COMPACT_DETAIL_KEY;
    }

    public UiImage getTreeIcon() {
        // The tree icon comes from the container image set and the tab icon from the mode set,
        // each keyed by the same rule result.
        return images.container().getImage(getRule().getResult());
    }

    public UiImage getTabIcon() {
        return images.mode().getImage(getRule().getResult());
    }
}
