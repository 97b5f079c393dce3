/*
 * Keeps an entry's parent and the callback that its changes are reported to, both set through
 * treeAttach. resetState clears the cached state of the entry and of everything below it, then of
 * each ancestor. The fire methods pass changes to the callback, and do nothing while no callback
 * is attached.
 */
package com.jalvelio.ui.tt;

import com.jalvelio.ui.UiText;

import java.awt.Color;
import java.util.List;

/**
 * The parts all tree entries share: their place in the tree, the callback their changes go to,
 * and the resetting of cached rules.
 */
public abstract class TreeTableUiBaseTreeEntry<E, T extends TreeTableUiTreeEntry<E, T, B>, B extends TreeTableUiTableEntry<E, T, B>>
        implements TreeTableUiTreeEntry<E, T, B> {

    /**
     * Null for a root or for a detached entry.
     */
    private T parent;
    private TreeTableUiTreeCallback<E, T, B> callback;

    @Override
    public T getParent() {
        return parent;
    }

    @Override
    public void treeAttach(T parent, TreeTableUiTreeCallback<E, T, B> callback) {
        this.parent = parent;
        this.callback = callback;
    }

    @Override
    public void resetState() {
        resetBelow(this);
        // Ancestors get only their own local reset, so their other subtrees keep their cached
        // rules.
        for (T ancestor = parent; ancestor != null; ancestor = ancestor.getParent()) {
            ancestor.resetStateLocal();
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void resetBelow(TreeTableUiEntry entry) {
        entry.resetStateLocal();
        // Only tree entries are walked into; the recursion stops at any other entry.
        if (entry instanceof TreeTableUiTreeEntry) {
            for (Object child : ((TreeTableUiTreeEntry) entry).getChildren()) {
                resetBelow((TreeTableUiEntry) child);
            }
        }
    }

    /**
     * An entry with one detail only keeps it.
     */
    @Override
    public void setDetail(TreeTableUiDetailKey detail) {
    }

    /**
     * The last name of the entry's path.
     */
    public UiText getName() {
        return UiText.literal(getPath().getName());
    }

    public boolean isForegroundGrayedOut() {
        return false;
    }

    public Color getForegroundColor(boolean selected) {
        if (selected) {
            // A selected row is always drawn in white, even when it is grayed out.
            return Color.white;
        }
        return isForegroundGrayedOut() ? Color.gray : Color.black;
    }

    @SuppressWarnings("unchecked")
    protected void fireStateChanged() {
        // Before treeAttach hands over a callback, changes are not reported to anyone.
        if (callback != null) {
            callback.onStateChanged((E) this);
        }
    }

    @SuppressWarnings("unchecked")
    protected void fireStructureChanged() {
        if (callback != null) {
            callback.onStructureChanged((T) this);
        }
    }

    /**
     * A row of the entry's table went.
     */
    protected void fireChildRemoved() {
        // A removed table row is reported as a state change of this entry.
        fireStateChanged();
    }

    @SuppressWarnings("unchecked")
    protected void fireTreeChildRemoved(int index) {
        if (callback != null) {
            callback.onChildRemoved((T) this, index);
        }
    }

    @SuppressWarnings("unchecked")
    protected void fireChildInserted(int index, T child) {
        if (callback != null) {
            callback.onChildInserted((T) this, index, child);
        }
    }

    @SuppressWarnings("unchecked")
    protected void treeChildrenAttach(List<? extends B> children) {
        for (B child : children) {
            // Children get this entry's current callback, so attaching them before this entry has
            // a callback leaves theirs null as well.
            child.treeAttach((T) this, callback);
        }
    }

    protected void treeChildrenDetach(List<? extends B> children) {
        for (B child : children) {
            child.treeAttach(null, null);
        }
    }
}
