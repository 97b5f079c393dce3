/*
 * Serves as the root of a tree-table. It loads its children from a list of table entries, keeping
 * only those of the node class, and moves through UNLOADED, LOADING and LOADED. Its rule is asked
 * of the selection state model once and cached until a state reset clears it. include, remove and
 * clear each reset cached state, change the state model, and then fire a state change through the
 * callback.
 */
package com.jalvelio.ui.tt;

import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.ui.model.TreeUiRule;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The root of a tree-table, whose children are all nodes (N), each a tree entry and a row of its
 * table. Its rule is the selection state model's rule of its path.
 */
public abstract class TreeTableUiBaseContainer<S extends TreeTableUiSelectionStateModel, N extends T, E,
        T extends TreeTableUiTreeEntry<E, T, B>, B extends TreeTableUiTableEntry<E, T, B>>
        extends TreeTableUiBaseTreeEntry<E, T, B> implements TreeTableUiContainer {

    private final Class<N> nodeClass;
    private final Class<B> tableEntryClass;
    private final TreePath path;
    private final S stateModel;

    /**
     * Starts as an empty immutable list; loaded replaces it with a new list.
     */
    private List<N> children = Collections.emptyList();
    private TreeUiRule rule;
    private TreeTableUiLoadState loadState = TreeTableUiLoadState.UNLOADED;

    protected TreeTableUiBaseContainer(Class<N> nodeClass, Class<B> tableEntryClass, TreePath path, S stateModel) {
        this.nodeClass = nodeClass;
        this.tableEntryClass = tableEntryClass;
        this.path = path;
        this.stateModel = stateModel;
    }

    /**
     * A read-only container offers no menus.
     */
    public abstract boolean isReadOnly();

    @Override
    public TreePath getPath() {
        return path;
    }

    @Override
    public S getStateModel() {
        return stateModel;
    }

    @Override
    public TreeUiRule getRule() {
        // Cached until resetStateLocal sets it back to null, so after any change to the state
        // model a reset has to come before the next read.
        if (rule == null) {
            rule = stateModel.getContainerSelectionState(this);
        }
        return rule;
    }

    @Override
    public void resetStateLocal() {
        rule = null;
    }

    @Override
    public TreeTableUiDetailKey getDetail() {
        return TreeTableUiDetailKey.FULL_DETAIL_KEY;
    }

    public void include() {
        // The reset comes first, so that any rule read while the listeners handle the change is
        // computed again.
        resetState();
        stateModel.include(this);
        fireStateChanged();
    }

    public void remove() {
        resetState();
        stateModel.removeRule(this);
        fireStateChanged();
    }

    public void clear() {
        resetState();
        stateModel.clear(this);
        fireStateChanged();
    }

    @Override
    public List<? extends N> getChildren() {
        return children;
    }

    @Override
    public List<? extends T> getTreeChildren() {
        return children;
    }

    @Override
    public List<? extends B> getTableChildren() {
        // Casts every node to the table entry class; each N must also be a B for this to work.
        return children.stream().map(tableEntryClass::cast).collect(Collectors.toList());
    }

    @Override
    public boolean isLeaf() {
        // A container that is unloaded or still loading never counts as a leaf, even with no
        // children; only a loaded, empty one does.
        return loadState == TreeTableUiLoadState.LOADED && children.isEmpty();
    }

    @Override
    public void loading() {
        loadState = TreeTableUiLoadState.LOADING;
        fireStateChanged();
    }

    /**
     * Takes the nodes among the children; a second call without loading() in between is ignored.
     */
    @Override
    public void loaded(List<B> children) {
        // For example, loading() sets LOADING, the first loaded(...) sets LOADED, and a second
        // loaded(...) returns here until loading() or unload() changes the state.
        if (loadState == TreeTableUiLoadState.LOADED) {
            return;
        }
        // The old children are detached first, so they no longer point at this parent or its
        // callback.
        treeChildrenDetach(getTableChildren());
        // Entries that are not nodes are dropped; a list of three with one non-node gives two
        // children.
        this.children = children.stream().filter(nodeClass::isInstance).map(nodeClass::cast).collect(Collectors.toList());
        treeChildrenAttach(getTableChildren());
        resetState();
        loadState = TreeTableUiLoadState.LOADED;
        fireStructureChanged();
    }

    @Override
    public void unload() {
        children = Collections.emptyList();
        // Returning to UNLOADED makes isLeaf false again and lets the next loaded call take a new
        // list.
        loadState = TreeTableUiLoadState.UNLOADED;
        fireStructureChanged();
    }

    @Override
    public void forget(B child) {
        int index = children.indexOf(child);
        if (index >= 0) {
            // Only this container's own rule is reset here; the child's state is removed from the
            // model on the next line.
            resetStateLocal();
            stateModel.clear(child);
            children.remove(index);
            child.treeAttach(null, null);
            // The removal is reported twice: as a state change for the table, and as a tree
            // removal carrying the child's old index.
            fireChildRemoved();
            fireTreeChildRemoved(index);
        }
    }
}
